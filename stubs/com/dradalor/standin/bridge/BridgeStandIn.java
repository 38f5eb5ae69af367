/*
 * A stand-in for the home-lighting bridge device (which cannot be had in a build or test): a small
 * working bridge on the loopback interface. It speaks the LIP-over-JSON channel over TLS on 8081
 * (login, pcap, /projectXML, /ipAddress and the integration commands #OUTPUT, ?OUTPUT, #DEVICE,
 * ?DEVICE, ?SYSTEM, keep-alive, logout; programming, thermostats and device status in
 * StandInProgramming, StandInThermostats and StandInDeviceStatus) and the LEAP channel over TLS on
 * 8090 as far as the app's core jobs use it (ping, /server, UUID/href lookup, zone status read and
 * subscribe). It serves the project XML it is given, as programmed since, keeps the level of every
 * output and the state of every keypad LED, runs
 * the levels a keypad button is programmed with when it is pressed, and reports every change to all
 * connected sessions as the device's monitoring does; when a session's programming changes the
 * project's export stamp, it tells the other sessions that turned XML monitoring on. It is found and
 * paired with as the device is (mDNS, and LAP on 8083: StandInPairing).
 */
package com.dradalor.standin.bridge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLServerSocket;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The bridge. Create it with a project, {@link #addLoginUser} the integration accounts it accepts,
 * {@link #start()} it, and point the app's saved home at {@link #getHost()}; the app trusts it
 * through {@link #getCertificates()}' root.
 */
public class BridgeStandIn {

    public static final int LIP_PORT = 8081;
    public static final int LEAP_PORT = 8090;

    static final String STATUS_OK = "200 OK";
    static final String STATUS_UNAUTHORIZED = "401 Unauthorized";
    static final String STATUS_NOT_FOUND = "404 Not Found";
    static final String STATUS_BAD_REQUEST = "400 Bad Request";

    /** LIP action numbers. */
    private static final int OUTPUT_ACTION_LEVEL = 1;
    private static final int OUTPUT_ACTION_LEVEL_TILT = 10;
    private static final int DEVICE_ACTION_LED_STATE = 9;
    private static final int SYSTEM_TIME = 1;
    private static final int SYSTEM_DATE = 2;
    private static final int SYSTEM_DB_EXPORT = 10;
    /** #MONITORING type of the project's export notice, and its enable state. */
    private static final int MONITORING_XML = 25;
    private static final int MONITORING_ENABLE = 1;
    /** LIP error numbers. */
    private static final int ERROR_PARAMETER_COUNT = 1;
    private static final int ERROR_NO_OBJECT = 2;
    private static final int ERROR_INVALID_ACTION = 3;
    private static final int ERROR_OUT_OF_RANGE = 4;
    private static final int ERROR_MALFORMED = 5;
    private static final int ERROR_UNSUPPORTED = 6;

    final ObjectMapper mMapper = new ObjectMapper();
    private final StandInProject mProject;
    private final StandInCertificates mCertificates;
    private final Map<String, String> mLoginUsers = new ConcurrentHashMap<>();
    private final Map<Integer, Float> mLevels = new ConcurrentHashMap<>();
    private final Map<String, Integer> mLedStates = new ConcurrentHashMap<>();
    private final List<String> mReceivedCommands = new CopyOnWriteArrayList<>();
    final List<Session> mSessions = new CopyOnWriteArrayList<>();
    private final List<SSLServerSocket> mServerSockets = new ArrayList<>();
    private final StandInLeap mLeap;
    private final StandInPairing mPairing;
    private final StandInProgramming mProgramming = new StandInProgramming(this);
    private final StandInThermostats mThermostats = new StandInThermostats(this);
    private final StandInDeviceStatus mDeviceStatus = new StandInDeviceStatus(this);

    private volatile float mProtocolVersion = 1.0f;
    private volatile int mTweakPermissionBits;
    private volatile int mBuildPermissionBits;
    private volatile int mProjectXmlPacketSize;
    private volatile String mHost;
    /** Held while started: the ports are fixed, so one stand-in runs on a machine at a time. */
    private FileChannel mPortsLock;

    public BridgeStandIn(StandInProject project) throws GeneralSecurityException {
        mProject = project;
        mCertificates = new StandInCertificates("Bridge Stand-in");
        mLeap = new StandInLeap(this);
        mPairing = new StandInPairing(mCertificates);
        for (Integer outputId : project.getOutputs().keySet()) {
            mLevels.put(outputId, 0f);
        }
        updateLeds(false);
    }

    // ---------------------------------------------------------------------------------------
    // Setup

    /** An integration account the LIP /login accepts. */
    public void addLoginUser(String user, String password) {
        mLoginUsers.put(user, password);
    }

    /** The protocol version ("V") the bridge writes in every LIP reply. */
    public void setProtocolVersion(float version) {
        mProtocolVersion = version;
    }

    /** Edit permission bits reported in the pcap reply (bit 1..3 per keypad edit level). */
    public void setEditPermissions(int tweakBits, int buildBits) {
        mTweakPermissionBits = tweakBits;
        mBuildPermissionBits = buildBits;
    }

    /**
     * Characters per /projectXML packet; 0 (the default) sends the XML in one reply. A project
     * that fits in one packet is always sent in one reply.
     */
    public void setProjectXmlPacketSize(int size) {
        mProjectXmlPacketSize = size;
    }

    public StandInCertificates getCertificates() {
        return mCertificates;
    }

    public StandInProject getProject() {
        return mProject;
    }

    public StandInPairing getPairing() {
        return mPairing;
    }

    /** The services the bridge integrates (voice assistants, Sonos, Ketra) and their state. */
    public StandInServices getServices() {
        return mLeap.mServices;
    }

    /** Listens on the loopback interface, LIP on 8081, LEAP on 8090 and pairing on 8083. */
    public void start() throws IOException {
        start(InetAddress.getLoopbackAddress(), LIP_PORT, LEAP_PORT);
    }

    public synchronized void start(InetAddress address, int lipPort, int leapPort) throws IOException {
        lockPorts();
        mHost = address.getHostAddress();
        listen(address, lipPort, false);
        listen(address, leapPort, true);
        mPairing.start(address);
    }

    /** The address the bridge listens on, as the app stores it for the home. */
    public String getHost() {
        return mHost;
    }

    /** Closes the listening ports and every session. */
    public synchronized void stop() {
        for (SSLServerSocket serverSocket : mServerSockets) {
            closeQuietly(serverSocket);
        }
        mServerSockets.clear();
        mPairing.stop();
        dropConnections();
        closeQuietly(mPortsLock);
        mPortsLock = null;
    }

    /** Waits until no other stand-in on this machine (another test process) holds the ports. */
    private void lockPorts() throws IOException {
        if (mPortsLock != null) {
            return;
        }
        FileChannel channel = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"),
                "dradalor-bridge-stand-in.lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        channel.lock();
        mPortsLock = channel;
    }

    /** Drops every open session (as a network loss or a bridge reboot would) but keeps listening. */
    public void dropConnections() {
        for (Session session : mSessions) {
            session.close();
        }
    }

    // ---------------------------------------------------------------------------------------
    // State

    /** The current level of an output (0-100), or null for an output the project does not have. */
    public Float getLevel(int outputId) {
        return mLevels.get(outputId);
    }

    /** Sets an output as a local control (a wall dimmer) would, and reports it. */
    public void setLevel(int outputId, float level) {
        List<String> changes = new ArrayList<>();
        applyLevel(outputId, level, changes);
        updateLeds(changes);
        broadcastLip(changes);
    }

    /** Levels set over LEAP: applied, and reported on LIP like any other change. */
    void applyLevels(Map<Integer, Float> levels) {
        List<String> changes = new ArrayList<>();
        for (Map.Entry<Integer, Float> level : levels.entrySet()) {
            applyLevel(level.getKey(), level.getValue(), changes);
        }
        updateLeds(changes);
        broadcastLip(changes);
    }

    /** The state (0 off, 1 on) of a keypad LED, or null when the device has no such LED. */
    public Integer getLedState(int deviceId, int led) {
        return mLedStates.get(ledKey(deviceId, led));
    }

    public StandInThermostats getThermostats() {
        return mThermostats;
    }

    /** The devices' status: set a battery-powered device's here. */
    public StandInDeviceStatus getDeviceStatus() {
        return mDeviceStatus;
    }

    /** Every LIP integration command received so far, in order (keep-alives are not listed). */
    public List<String> getReceivedCommands() {
        return Collections.unmodifiableList(new ArrayList<>(mReceivedCommands));
    }

    /**
     * A command from an integration client other than the app (another phone, the programming
     * software), e.g. "#TWEAK,&lt;keypad&gt;,1,19,&lt;button&gt;,&lt;length&gt;,&lt;engraving&gt;" renaming a
     * button: handled as any session's is (its replies go nowhere).
     */
    public void receiveFromOtherClient(String command) {
        Session other = new Session(null, false);
        other.mLoggedIn = true;
        handleIntegrationCommand(other, null, command);
    }

    /** Number of sessions (LIP and LEAP) currently open. */
    public int getSessionCount() {
        return mSessions.size();
    }

    // ---------------------------------------------------------------------------------------
    // Sockets

    private void listen(InetAddress address, int port, final boolean leap) throws IOException {
        final SSLServerSocket serverSocket;
        try {
            serverSocket = (SSLServerSocket) mCertificates.newServerContext().getServerSocketFactory()
                    .createServerSocket();
        } catch (GeneralSecurityException e) {
            throw new IOException("TLS could not be set up", e);
        }
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(address, port));
        serverSocket.setEnabledProtocols(new String[] {"TLSv1.2"});
        // Only apps paired with this bridge (holding a certificate under its root) get in.
        serverSocket.setNeedClientAuth(true);
        mServerSockets.add(serverSocket);
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        Socket socket = serverSocket.accept();
                        Session session = new Session(socket, leap);
                        mSessions.add(session);
                        Thread thread = new Thread(session, "bridge-stand-in-" + (leap ? "leap" : "lip"));
                        thread.setDaemon(true);
                        thread.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }, "bridge-stand-in-accept-" + port);
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /**
     * One connected client on either channel; one JSON object per line each way. A session carried
     * by another transport (remote access) has no socket: it is handed each request with
     * {@link #receive} and overrides {@link #write}.
     */
    class Session implements Runnable {
        final Socket mSocket;
        final boolean mIsLeap;
        private Writer mWriter;
        volatile boolean mLoggedIn;
        volatile boolean mSubscribedToZoneStatus;
        volatile boolean mMonitorsXml;

        Session(Socket socket, boolean leap) {
            mSocket = socket;
            mIsLeap = leap;
        }

        @Override
        public void run() {
            try {
                mWriter = new OutputStreamWriter(mSocket.getOutputStream(), StandardCharsets.UTF_8);
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    receive(line);
                }
            } catch (IOException e) {
                // connection lost
            } finally {
                close();
            }
        }

        /** Handles one request from the app. */
        void receive(String line) {
            if (line.trim().isEmpty()) {
                return;
            }
            JsonNode request;
            try {
                request = mMapper.readTree(line);
            } catch (IOException e) {
                request = null;
            }
            if (mIsLeap) {
                mLeap.handle(this, request);
            } else {
                handleLip(this, request);
            }
        }

        synchronized void send(JsonNode message) {
            try {
                write(message);
            } catch (IOException e) {
                close();
            }
        }

        /** Writes one message to the app. */
        void write(JsonNode message) throws IOException {
            if (mWriter == null) {
                return;
            }
            mWriter.write(message.toString());
            mWriter.write("\n");
            mWriter.flush();
        }

        String getLocalAddress() {
            return mSocket == null ? mHost : mSocket.getLocalAddress().getHostAddress();
        }

        void close() {
            mSessions.remove(this);
            closeQuietly(mSocket);
        }
    }

    // ---------------------------------------------------------------------------------------
    // LIP-over-JSON

    private void handleLip(Session session, JsonNode request) {
        JsonNode header = request == null ? null : request.get("Header");
        if (header == null || !header.hasNonNull("Url")) {
            session.send(lipReply("/", null, STATUS_BAD_REQUEST, null));
            return;
        }
        String url = header.get("Url").asText();
        String clientTag = header.hasNonNull("ClientTag") ? header.get("ClientTag").asText() : null;
        JsonNode body = request.get("Body");

        if ("/login".equals(url)) {
            session.mLoggedIn = isLoginAccepted(body);
            session.send(lipReply(url, clientTag, session.mLoggedIn ? STATUS_OK : STATUS_UNAUTHORIZED, null));
            return;
        }
        if (!session.mLoggedIn) {
            session.send(lipReply(url, clientTag, STATUS_UNAUTHORIZED, null));
            return;
        }
        switch (url) {
            case "/":
                String command = body != null && body.hasNonNull("Message") ? body.get("Message").asText() : "";
                handleIntegrationCommand(session, clientTag, command);
                break;
            case "/projectXML":
                sendProjectXml(session, clientTag);
                break;
            case "/ipAddress":
                ObjectNode ipBody = mMapper.createObjectNode();
                ipBody.put("IPAddress", session.getLocalAddress());
                session.send(lipReply(url, clientTag, STATUS_OK, ipBody));
                break;
            default:
                session.send(lipReply(url, clientTag, STATUS_NOT_FOUND, null));
                break;
        }
    }

    /** Body.Message is "login,&lt;user&gt;,&lt;password&gt;". */
    private boolean isLoginAccepted(JsonNode body) {
        if (body == null || !body.hasNonNull("Message")) {
            return false;
        }
        String[] parts = body.get("Message").asText().split(",", -1);
        if (parts.length != 3 || !"login".equals(parts[0])) {
            return false;
        }
        String password = mLoginUsers.get(parts[1]);
        return password != null && password.equals(parts[2]);
    }

    private void sendProjectXml(Session session, String clientTag) {
        String xml = mProject.getXml();
        int packetSize = mProjectXmlPacketSize;
        if (packetSize <= 0 || xml.length() <= packetSize) {
            ObjectNode body = mMapper.createObjectNode();
            body.put("ProjectXML", xml);
            session.send(lipReply("/projectXML", clientTag, STATUS_OK, body));
            return;
        }
        int packetNumber = 1;
        for (int start = 0; start < xml.length(); start += packetSize, packetNumber++) {
            int end = Math.min(xml.length(), start + packetSize);
            ObjectNode body = mMapper.createObjectNode();
            body.put("ProjectXML", xml.substring(start, end));
            ObjectNode reply = lipReply("/projectXML", clientTag, STATUS_OK, body);
            ObjectNode header = (ObjectNode) reply.get("Header");
            header.put("PacketNumber", packetNumber);
            header.put("LastPacket", end == xml.length());
            session.send(reply);
        }
    }

    private void handleIntegrationCommand(Session session, String clientTag, String command) {
        String text = command.trim();
        if (text.isEmpty()) {
            // keep-alive: answered with an empty message so the app sees the link is alive
            session.send(lipMessage(clientTag, ""));
            return;
        }
        mReceivedCommands.add(text);
        if ("pcap".equalsIgnoreCase(text)) {
            session.send(lipMessage(clientTag, String.format(Locale.US, "~PCAP,0x0000%02X%02X",
                    mTweakPermissionBits & 0xFF, mBuildPermissionBits & 0xFF)));
            return;
        }
        if ("logout".equalsIgnoreCase(text)) {
            session.close();
            return;
        }
        char operation = text.charAt(0);
        String[] fields = text.substring(1).split(",", -1);
        String object = fields[0].toUpperCase(Locale.US);
        List<String> changes = new ArrayList<>();
        List<String> replies = new ArrayList<>();
        String exported = exportReport();
        int[] numbers;
        try {
            numbers = new int[Math.max(0, Math.min(fields.length - 1, 3))];
            for (int i = 0; i < numbers.length; i++) {
                // the level of #OUTPUT may carry decimals; it is read again as a number there
                numbers[i] = (int) Float.parseFloat(fields[i + 1].trim());
            }
        } catch (NumberFormatException e) {
            session.send(lipMessage(clientTag, error(ERROR_MALFORMED)));
            return;
        }
        if (mProgramming.handle(operation, object, fields, changes, replies)
                || mThermostats.handle(operation, object, fields, changes, replies)
                || mDeviceStatus.handle(operation, object, fields, replies)) {
            // answered by StandInProgramming, StandInThermostats or StandInDeviceStatus
        } else if (operation == '#' && "OUTPUT".equals(object)) {
            setOutput(fields, numbers, changes, replies);
        } else if (operation == '?' && "OUTPUT".equals(object)) {
            queryOutput(numbers, replies);
        } else if (operation == '#' && "DEVICE".equals(object)) {
            runDeviceAction(numbers, changes, replies);
        } else if (operation == '?' && "DEVICE".equals(object)) {
            queryDevice(numbers, replies);
        } else if (operation == '?' && "SYSTEM".equals(object)) {
            querySystem(numbers, replies);
        } else if (operation == '#' && "MONITORING".equals(object)) {
            // every session is sent all other monitoring; only the export notice is switched
            if (numbers.length >= 2 && numbers[0] == MONITORING_XML) {
                session.mMonitorsXml = numbers[1] == MONITORING_ENABLE;
            }
            return;
        } else {
            replies.add(error(ERROR_UNSUPPORTED));
        }
        for (String reply : replies) {
            session.send(lipMessage(clientTag, reply));
        }
        updateLeds(changes);
        broadcastLip(changes);
        String stamp = exportReport();
        if (!exported.equals(stamp)) {
            // the programming changed the project: the other sessions monitoring it get its new stamp
            for (Session other : mSessions) {
                if (other != session && other.mMonitorsXml) {
                    other.send(lipMessage(null, stamp));
                }
            }
        }
    }

    /** #OUTPUT,id,1,level[,fade[,delay]] and #OUTPUT,id,10,level,tilt. */
    private void setOutput(String[] fields, int[] numbers, List<String> changes, List<String> replies) {
        if (numbers.length < 2 || fields.length < 4) {
            replies.add(error(ERROR_PARAMETER_COUNT));
            return;
        }
        int outputId = numbers[0];
        int action = numbers[1];
        if (!mLevels.containsKey(outputId)) {
            replies.add(error(ERROR_NO_OBJECT));
            return;
        }
        if (action != OUTPUT_ACTION_LEVEL && action != OUTPUT_ACTION_LEVEL_TILT) {
            replies.add(error(ERROR_INVALID_ACTION));
            return;
        }
        float level;
        try {
            level = Float.parseFloat(fields[3].trim());
        } catch (NumberFormatException e) {
            replies.add(error(ERROR_MALFORMED));
            return;
        }
        if (level < 0 || level > 100) {
            replies.add(error(ERROR_OUT_OF_RANGE));
            return;
        }
        // The fade and delay fields are ignored here, so the new level is in place and reported at
        // once, unlike the device, which waits out the delay and then moves to the level over the
        // fade time.
        applyLevel(outputId, level, changes);
        if (!changes.contains(outputReport(outputId))) {
            // unchanged level: the bridge still confirms it to the sender
            replies.add(outputReport(outputId));
        }
    }

    /** ?OUTPUT,id[,1]. */
    private void queryOutput(int[] numbers, List<String> replies) {
        if (numbers.length < 1) {
            replies.add(error(ERROR_PARAMETER_COUNT));
        } else if (!mLevels.containsKey(numbers[0])) {
            replies.add(error(ERROR_NO_OBJECT));
        } else if (numbers.length >= 2 && numbers[1] != OUTPUT_ACTION_LEVEL) {
            replies.add(error(ERROR_INVALID_ACTION));
        } else {
            replies.add(outputReport(numbers[0]));
        }
    }

    /** #DEVICE,id,component,action: a button action runs the levels programmed for it. */
    private void runDeviceAction(int[] numbers, List<String> changes, List<String> replies) {
        if (numbers.length < 3) {
            replies.add(error(ERROR_PARAMETER_COUNT));
            return;
        }
        StandInProject.Device device = mProject.getDevices().get(numbers[0]);
        if (device == null) {
            replies.add(error(ERROR_NO_OBJECT));
            return;
        }
        StandInProject.Button button = device.getButton(numbers[1]);
        if (button == null) {
            replies.add(error(ERROR_NO_OBJECT));
            return;
        }
        String event = "~DEVICE," + device.integrationId + "," + button.number + "," + numbers[2];
        changes.add(event);
        for (StandInProject.Assignment assignment : button.getAssignments(numbers[2])) {
            applyLevel(assignment.outputId, assignment.level, changes);
        }
    }

    /** ?DEVICE,id,led,9. */
    private void queryDevice(int[] numbers, List<String> replies) {
        if (numbers.length < 3) {
            replies.add(error(ERROR_PARAMETER_COUNT));
            return;
        }
        if (!mProject.getDevices().containsKey(numbers[0])) {
            replies.add(error(ERROR_NO_OBJECT));
            return;
        }
        Integer state = mLedStates.get(ledKey(numbers[0], numbers[1]));
        if (numbers[2] != DEVICE_ACTION_LED_STATE) {
            replies.add(error(ERROR_INVALID_ACTION));
        } else if (state == null) {
            replies.add(error(ERROR_NO_OBJECT));
        } else {
            replies.add(ledReport(numbers[0], numbers[1], state));
        }
    }

    /** ?SYSTEM,1 time, ?SYSTEM,2 date (the bridge's clock), ?SYSTEM,10 the project's export stamp. */
    private void querySystem(int[] numbers, List<String> replies) {
        if (numbers.length < 1) {
            replies.add(error(ERROR_PARAMETER_COUNT));
            return;
        }
        Date now = new Date();
        switch (numbers[0]) {
            case SYSTEM_TIME:
                replies.add("~SYSTEM,1," + new SimpleDateFormat("HH:mm:ss", Locale.US).format(now));
                break;
            case SYSTEM_DATE:
                replies.add("~SYSTEM,2," + new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(now));
                break;
            case SYSTEM_DB_EXPORT:
                replies.add(exportReport());
                break;
            default:
                replies.add(error(ERROR_UNSUPPORTED));
                break;
        }
    }

    /** Sets a level (switched loads go full on or off); adds a report when it changed. */
    private void applyLevel(int outputId, float level, List<String> changes) {
        StandInProject.Output output = mProject.getOutputs().get(outputId);
        if (output == null) {
            return;
        }
        float newLevel = output.isSwitched() ? (level > 0 ? 100f : 0f) : level;
        Float oldLevel = mLevels.put(outputId, newLevel);
        if (oldLevel == null || oldLevel != newLevel) {
            changes.add(outputReport(outputId));
            mLeap.zoneChanged(output, newLevel);
        }
    }

    private void updateLeds(List<String> changes) {
        if (!changes.isEmpty()) {
            changes.addAll(updateLeds(true));
        }
    }

    /**
     * An LED is lit while every level its button's press sets is in place (a scene button shows
     * when its scene is on). Returns the reports of LEDs that changed.
     */
    private synchronized List<String> updateLeds(boolean report) {
        List<String> reports = new ArrayList<>();
        for (StandInProject.Device device : mProject.getDevices().values()) {
            for (Integer led : device.getLeds()) {
                StandInProject.Button button = device.getButton(led - StandInProject.LED_BUTTON_OFFSET);
                List<StandInProject.Assignment> assignments = button == null
                        ? Collections.<StandInProject.Assignment>emptyList()
                        : button.getAssignments(3);
                boolean lit = !assignments.isEmpty();
                for (StandInProject.Assignment assignment : assignments) {
                    Float level = mLevels.get(assignment.outputId);
                    StandInProject.Output output = mProject.getOutputs().get(assignment.outputId);
                    float wanted = output != null && output.isSwitched()
                            ? (assignment.level > 0 ? 100f : 0f) : assignment.level;
                    if (level == null || Math.abs(level - wanted) > 0.005f) {
                        lit = false;
                        break;
                    }
                }
                int state = lit ? 1 : 0;
                Integer old = mLedStates.put(ledKey(device.integrationId, led), state);
                if (report && (old == null || old != state)) {
                    reports.add(ledReport(device.integrationId, led, state));
                }
            }
        }
        return reports;
    }

    private void broadcastLip(List<String> changes) {
        if (changes.isEmpty()) {
            return;
        }
        for (Session session : mSessions) {
            if (!session.mIsLeap && session.mLoggedIn) {
                for (String change : changes) {
                    session.send(lipMessage(null, change));
                }
            }
        }
    }

    /** The project's export stamp as ?SYSTEM,10 reports it: ~SYSTEM,MM/dd/yyyy,HH:mm:ss. */
    private String exportReport() {
        return "~SYSTEM," + mProject.getExportDate() + "," + mProject.getExportTime();
    }

    private String outputReport(int outputId) {
        return String.format(Locale.US, "~OUTPUT,%d,1,%.2f", outputId, mLevels.get(outputId));
    }

    private static String ledReport(int deviceId, int led, int state) {
        return "~DEVICE," + deviceId + "," + led + "," + DEVICE_ACTION_LED_STATE + "," + state;
    }

    private static String error(int number) {
        return "~ERROR," + number;
    }

    private static String ledKey(int deviceId, int led) {
        return deviceId + ":" + led;
    }

    private ObjectNode lipMessage(String clientTag, String message) {
        ObjectNode body = mMapper.createObjectNode();
        body.put("Message", message);
        return lipReply("/", clientTag, STATUS_OK, body);
    }

    private ObjectNode lipReply(String url, String clientTag, String status, JsonNode body) {
        ObjectNode reply = mMapper.createObjectNode();
        ObjectNode header = reply.putObject("Header");
        header.put("Url", url);
        header.put("Status", status);
        if (clientTag != null) {
            header.put("ClientTag", clientTag);
        }
        if (body != null) {
            reply.set("Body", body);
        }
        reply.put("V", mProtocolVersion);
        return reply;
    }

    /** Levels of all outputs, for LEAP zone status. */
    Map<Integer, Float> levels() {
        return new HashMap<>(mLevels);
    }

    static void closeQuietly(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
