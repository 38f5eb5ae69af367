/*
 * Part of the bridge stand-in (a stand-in for the home-lighting bridge device, which cannot be had
 * in a build or test): how the app finds the bridge and pairs with it. Like the device, the bridge
 * advertises itself over mDNS (jmdns) on its address while it runs, its MAC address, device class
 * and firmware in the TXT record, and answers the pairing protocol (LAP, one JSON object per line)
 * over TLS on 8083: its root and MAC address, its cross-signing of the association server, and, to
 * an app connected when its button is pressed, the signing of the app's key under its root and the
 * wipe of the pairings. Its firmware (the version it advertises, the LEAP version it speaks) is the
 * caller's to set.
 */
package com.dradalor.standin.bridge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.net.ssl.SSLServerSocket;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.spongycastle.openssl.PEMParser;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

/**
 * The bridge's pairing port and mDNS advertisement, started and stopped with the bridge.
 */
public final class StandInPairing {

    public static final int LAP_PORT = 8083;
    /** The bridge's MAC address, as it gives it on LAP and in its TXT record. */
    public static final String MAC_ADDRESS = "02005E100001";

    private static final String SERVICE_TYPE = "_dradalor._tcp.local.";
    private static final String STATUS_NO_CONTENT = "204 No Content";
    /** The close of the last advertisement, which waits a while for its goodbye to go out. */
    private static Thread sAdvertisementClosing;

    private final ObjectMapper mMapper = new ObjectMapper();
    private final StandInCertificates mCertificates;
    private final List<LapSession> mSessions = new CopyOnWriteArrayList<>();
    private SSLServerSocket mServerSocket;
    private JmDNS mAdvertiser;
    private ServiceInfo mAdvertisement;
    private String mFirmwareVersion = "08.25.17f000";
    private volatile double mLeapVersion = 1.109;

    StandInPairing(StandInCertificates certificates) {
        mCertificates = certificates;
    }

    /** The user presses the bridge's button: the apps connected now get physical access. */
    public void pressButton() {
        ObjectNode status = mMapper.createObjectNode();
        status.putObject("Header").put("MessageBodyType", "OneStatusDefinition");
        status.putObject("Body").putObject("Status").putArray("Permissions").add("Public").add("PhysicalAccess");
        for (LapSession session : mSessions) {
            session.mPhysicalAccess = true;
            session.send(status);
        }
    }

    /**
     * Puts the bridge on other firmware: its version, advertised from now on, and the LEAP version
     * its ping reports.
     */
    public synchronized void setFirmware(String version, double leapVersion) throws IOException {
        mFirmwareVersion = version;
        mLeapVersion = leapVersion;
        if (mAdvertisement != null) {
            // jmdns announces a TXT record changed in place only on a service already announced
            // (one still probing or announcing is left unannounced, answering no query): the
            // bridge withdraws its advertisement and advertises itself anew
            mAdvertiser.unregisterService(mAdvertisement);
            advertise();
        }
    }

    double getLeapVersion() {
        return mLeapVersion;
    }

    synchronized void start(InetAddress address) throws IOException {
        try {
            mServerSocket = (SSLServerSocket) mCertificates.newPairingContext().getServerSocketFactory()
                    .createServerSocket();
        } catch (GeneralSecurityException e) {
            throw new IOException("TLS could not be set up", e);
        }
        mServerSocket.setReuseAddress(true);
        mServerSocket.bind(new InetSocketAddress(address, LAP_PORT));
        mServerSocket.setEnabledProtocols(new String[] {"TLSv1.2"});
        // Only the app (its certificate under the pairing root) gets in.
        mServerSocket.setNeedClientAuth(true);
        final SSLServerSocket serverSocket = mServerSocket;
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        LapSession session = new LapSession(serverSocket.accept());
                        mSessions.add(session);
                        Thread thread = new Thread(session, "bridge-stand-in-lap");
                        thread.setDaemon(true);
                        thread.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }, "bridge-stand-in-accept-" + LAP_PORT);
        acceptThread.setDaemon(true);
        acceptThread.start();

        try {
            if (sAdvertisementClosing != null) {
                sAdvertisementClosing.join();
            }
        } catch (InterruptedException e) {
            throw new InterruptedIOException("interrupted");
        }
        mAdvertiser = JmDNS.create(address, "bridge-" + MAC_ADDRESS);
        advertise();
    }

    private void advertise() throws IOException {
        mAdvertisement = ServiceInfo.create(SERVICE_TYPE, "Dradalor-" + MAC_ADDRESS, LAP_PORT, 0, 0, txtRecord());
        mAdvertiser.registerService(mAdvertisement);
    }

    private Map<String, String> txtRecord() {
        Map<String, String> txt = new HashMap<>();
        txt.put("MACADDR", MAC_ADDRESS);
        txt.put("DEVCLASS", "08090101");
        txt.put("FW_STATUS", "1");
        txt.put("CODEVER", mFirmwareVersion);
        return txt;
    }

    /** Closes the pairing port and its sessions, and withdraws the advertisement. */
    synchronized void stop() {
        BridgeStandIn.closeQuietly(mServerSocket);
        for (LapSession session : mSessions) {
            session.close();
        }
        final JmDNS advertiser = mAdvertiser;
        mAdvertiser = null;
        mAdvertisement = null;
        if (advertiser != null) {
            sAdvertisementClosing = new Thread(new Runnable() {
                @Override
                public void run() {
                    BridgeStandIn.closeQuietly(advertiser);
                }
            }, "bridge-stand-in-mdns-close");
            sAdvertisementClosing.setDaemon(true);
            sAdvertisementClosing.start();
        }
    }

    private void handle(LapSession session, JsonNode request) {
        JsonNode header = request == null ? mMapper.createObjectNode() : request.path("Header");
        String url = header.path("Url").asText();
        String type = header.path("RequestType").asText();
        ObjectNode reply = mMapper.createObjectNode();
        ObjectNode replyHeader = reply.putObject("Header");
        replyHeader.put("Url", url);
        if (header.hasNonNull("ClientTag")) {
            replyHeader.put("ClientTag", header.get("ClientTag").asText());
        }
        String status = BridgeStandIn.STATUS_OK;
        if ("Read".equals(type) && "/certificate/root".equals(url)) {
            reply.putObject("Body").putObject("Certificate").put("Certificate", mCertificates.getRootCertPem());
        } else if ("Read".equals(type) && "/system/macaddress".equals(url)) {
            reply.putObject("Body").putObject("MACAddress").put("MACAddress", MAC_ADDRESS);
        } else if ("Subscribe".equals(type) && "/system/status/crosssign".equals(url)) {
            // the bridge has cross-signed the association server
            reply.putObject("Body").putObject("CrossSign").put("Status", "Complete");
        } else if ("Execute".equals(type) && "/pair".equals(url)) {
            status = session.mPhysicalAccess ? pair(request.path("Body"), reply) : BridgeStandIn.STATUS_UNAUTHORIZED;
        } else {
            status = BridgeStandIn.STATUS_NOT_FOUND;
        }
        replyHeader.put("StatusCode", status);
        session.send(reply);
    }

    /** /pair: signs the app's CSR, or wipes the pairings (of one organization when filtered). */
    private String pair(JsonNode body, ObjectNode reply) {
        String command = body.path("CommandType").asText();
        if ("Wipe".equals(command)) {
            JsonNode organization = body.path("Parameters").path("Filter").path("Subject").path("Organization");
            mCertificates.wipe(organization.isTextual() ? organization.asText() : null);
            return STATUS_NO_CONTENT;
        }
        try (PEMParser parser = new PEMParser(new StringReader(body.path("Parameters").path("CSR").asText()))) {
            Object csr = parser.readObject();
            if (!"CSR".equals(command) || !(csr instanceof PKCS10CertificationRequest)) {
                return BridgeStandIn.STATUS_BAD_REQUEST;
            }
            JcaPKCS10CertificationRequest request = new JcaPKCS10CertificationRequest((PKCS10CertificationRequest) csr);
            ObjectNode result = reply.putObject("Body").putObject("SigningResult");
            result.put("Certificate", mCertificates.signApp(request.getSubject(), request.getPublicKey()));
            result.put("RootCertificate", mCertificates.getRootCertPem());
            return BridgeStandIn.STATUS_OK;
        } catch (IOException | GeneralSecurityException e) {
            reply.remove("Body");
            return BridgeStandIn.STATUS_BAD_REQUEST;
        }
    }

    /** One app connected to the pairing port. */
    private final class LapSession implements Runnable {
        private final Socket mSocket;
        private final Writer mWriter;
        volatile boolean mPhysicalAccess;

        LapSession(Socket socket) throws IOException {
            mSocket = socket;
            mWriter = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        @Override
        public void run() {
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    JsonNode request;
                    try {
                        request = mMapper.readTree(line);
                    } catch (IOException e) {
                        request = null;
                    }
                    handle(this, request);
                }
            } catch (IOException e) {
                // connection lost
            } finally {
                close();
            }
        }

        synchronized void send(JsonNode message) {
            try {
                mWriter.write(message.toString());
                mWriter.write("\n");
                mWriter.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            mSessions.remove(this);
            BridgeStandIn.closeQuietly(mSocket);
        }
    }
}
