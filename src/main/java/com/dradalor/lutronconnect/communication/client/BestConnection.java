/*
 * Races up to three ways of reaching one processor system and keeps whichever connects first as
 * the delegate for every command, read and LEAP call. The three candidates are a local connection
 * to the last stored address, network discovery of the saved MAC followed by a local connection to
 * the found address, and the fastest remote MQTT client. initConnection blocks the caller on a
 * one-shot latch for up to 32 seconds while each candidate runs on its own thread. The first
 * candidate to connect claims the winner slot under a shared lock and releases the latch. A
 * counter of pending candidates ends the race early once all have failed, and a connectivity error
 * or a wiped bridge ends it at once. A candidate that loses, or wins after the race has ended,
 * disconnects its own client.
 */
package com.dradalor.lutronconnect.communication.client;

import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.crashreportinglib.CrashReportingManager;
import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.lhcexceptions.NoConnectionClientInitializedException;
import com.dradalor.lutronconnect.common.lhcexceptions.NoWifiException;
import com.dradalor.lutronconnect.common.persistence.ProcessorSystemPreferences;
import com.dradalor.lutronconnect.common.persistence.model.RemoteCredentialModel;
import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;
import com.dradalor.lutronconnect.communication.criteria.ICriteria;
import com.dradalor.lutronconnect.communication.discovery.BridgeDiscoveryData;
import com.dradalor.lutronconnect.communication.discovery.BridgeDiscoveryHelper;
import com.dradalor.lutronconnect.communication.discovery.BridgeDiscoveryListener;
import com.dradalor.lutronconnect.communication.helper.BridgePairingHelper;
import com.dradalor.lutronconnect.communication.helper.CommunicationUtils;
import com.dradalor.lutronconnect.communication.helper.PriorityRemoteConnectionHelper;
import com.dradalor.lutronconnect.communication.model.DualMQTTConnectionParams;
import com.dradalor.lutronconnect.listener.TelnetDataReceiver;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.sharedutils.CommonUtils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Extends the dual connection base so callers can use it like any single client; until a race has
 * produced a winner, most delegating methods do nothing, return false or throw IOException.
 */
@SuppressWarnings ({"REC_CATCH_EXCEPTION"})
public class BestConnection extends BaseDualConnectionClient {
    private static final String LOGGER_TAG = BestConnection.class.getSimpleName();

    // Upper bound, in milliseconds, on how long startConnectionRace waits for the latch; when it
    // passes, mShouldKill is set so a candidate that connects later disconnects itself.
    private static final int mTimeOut = 32000;
    private final ProcessorSystem mProcessorSystem;
    // Counted down once, by the winner or by killRace, and replaced by resetProperties for each
    // race so every race starts with a fresh latch; further countDown calls on a released latch
    // have no effect.
    private CountDownLatch mCountDownLatch;

    // Winner of the current race, claimed by candidate threads only inside mConnectionLock and
    // cleared by resetProperties and disconnect; each candidate compares its own client to it by
    // reference to learn whether it lost.
    private BaseDualConnectionClient mBestConnectionClient = null;
    // Set when the race ends by timeout, kill or disconnect; a candidate that finds itself the
    // winner while this is set disconnects its client.
    private boolean mShouldKill = false;
    // Candidates still running: raised by one for each candidate thread started and lowered by one
    // in handleFailedCandidate, which kills the race when it reaches zero.
    private final AtomicInteger mWaitCounter = new AtomicInteger(0);
    private BridgeDiscoveryHelper mBridgeDiscoveryHelper;
    // Starts true for every race and becomes false only when discovery reports the saved MAC among
    // the found bridges.
    private boolean mDiscoveryUnSuccessful;
    // Set by the remote candidate thread as soon as it starts running.
    private boolean mRemoteConnectionAttempted;
    // Volatile because candidate threads set it while isWiped reads it from other threads; once
    // true, onSSLHandshakeException skips its check.
    private volatile boolean mWiped;

    // Only stores the system and a first latch; no connection work happens until initConnection.
    public BestConnection(final ProcessorSystem system) {
        mProcessorSystem = system;
        mCountDownLatch = new CountDownLatch(1);
    }

    private void logInfo(String msg) {
        AppLog.i(LOGGER_TAG, this.toString() + " " + msg);
    }

    // Guards the check-and-set of mBestConnectionClient so only the first connected candidate
    // becomes the winner and counts the latch down.
    private final Object mConnectionLock = new Object();

    @Override
    public synchronized void initConnection(final String host) throws IOException {
        logInfo("Init Best Connection.");
        // A live winner from an earlier race is kept rather than starting a new race.
        if (mBestConnectionClient != null && mBestConnectionClient.isConnected()) {
            logInfo("Client already connected");
            return;
        }
        // Must run before the race so candidate threads see a fresh latch, an empty winner slot
        // and cleared flags.
        resetProperties();
        startConnectionRace();
    }

    private void resetProperties() {
        logInfo("should kill set to false");
        mShouldKill = false;
        mDiscoveryUnSuccessful = true;
        mRemoteConnectionAttempted = false;
        mWiped = false;
        mBestConnectionClient = null;
        mCountDownLatch = new CountDownLatch(1);
    }

    private void startConnectionRace() {
        // Both local candidates need Wi-Fi; without it only the remote candidate can take part.
        if (GeneralHelper.isWifiEnabled(ConnectApplication.getContext())) {
            if (!TextUtils.isEmpty(mProcessorSystem.getUrl())) {
                // Each candidate adds one to the counter before its thread starts; that thread
                // takes the one away again on failure.
                mWaitCounter.incrementAndGet();
                executeLocalConnectionThread();
            }
            if (!StringUtils.isEmpty(mProcessorSystem.getMacAddress())) {
                mWaitCounter.incrementAndGet();
                executeBonjourDiscoveryThread();
            }
        }

        final List<RemoteCredentialModel> mqttCredentials = mProcessorSystem.getMqttCredentials();
        if (!CommonUtils.isNullOrEmpty(mqttCredentials)) {
            // All grouped remote clients go to one thread, which counts as a single candidate no
            // matter how many clients the groups hold.
            final SparseArray<List<Pair<BaseDualConnectionClient, DualMQTTConnectionParams>>> samePriorityClientList = CommunicationUtils.getRemoteClientAndConnectionParams(mqttCredentials);
            final int listSize = samePriorityClientList.size();
            if (listSize > 0) {
                mWaitCounter.incrementAndGet();
                logInfo("Same Priority remote clients - " + listSize);
                executeRemoteConnectionThread(samePriorityClientList);
            }
        }
        logInfo("Total candidate in race - " + (mWaitCounter.get() + (mqttCredentials != null ? mqttCredentials.size() - 1 : 0)));
        try {
            // True once countDown runs, from a winner or killRace; false after mTimeOut
            // milliseconds with no countDown.
            final boolean raceSuccessful = mCountDownLatch.await(mTimeOut, TimeUnit.MILLISECONDS);
            if (!raceSuccessful) {
                logInfo("Timeout: should kill set to true");
                mShouldKill = true;
            }
        } catch (final InterruptedException interruptedException) {
            AppLog.e(LOGGER_TAG, "Interrupted while waiting for connection race to finish", interruptedException);
            // Restores the interrupt flag so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        } finally {
            // Discovery is stopped whether the race was won, timed out, killed or interrupted.
            stopDiscovery();
        }

    }

    // Remote candidate: PriorityRemoteConnectionHelper picks the fastest client from the groups,
    // which then competes for the winner slot like the local candidates.
    private void executeRemoteConnectionThread(final SparseArray<List<Pair<BaseDualConnectionClient, DualMQTTConnectionParams>>> clientParamPair) {
        final Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                BaseDualConnectionClient remoteClient = null;
                try {
                    mRemoteConnectionAttempted = true;

                    remoteClient = PriorityRemoteConnectionHelper.getFastestClient(clientParamPair);
                    synchronized (mConnectionLock) {
                        if (mBestConnectionClient != null) {
                            // When a winner already exists this thread sleeps one second while
                            // holding the lock; the check below then fails and this client is
                            // closed as a loser.
                            Thread.sleep(1000);//Another client already won, pause before checking
                        }
                        if (mBestConnectionClient == null && remoteClient != null && remoteClient.isConnected()) {
                            mBestConnectionClient = remoteClient;
                            logInfo("Remote connection is winner");
                            mCountDownLatch.countDown();
                        }
                    }
                    // Runs outside the lock: a client that lost is closed, and so is a winner
                    // found after mShouldKill was set.
                    if (remoteClient != null && remoteClient.isConnected()) {
                        if (mBestConnectionClient != remoteClient) {
                            logInfo("remote connection worked but lost, disconnecting");
                            remoteClient.disconnect();
                        } else if (mShouldKill) {
                            logInfo("remote connection worked but after timeout, disconnecting");
                            remoteClient.disconnect();
                        }
                    }
                } catch (MqttException e) {
                    AppLog.e(e);
                    // Reason codes 3, 5 and 128 are treated, as the reason strings say, as bad
                    // credentials or a wiped bridge, and mark the system wiped and kill the race.
                    switch (e.getReasonCode()) {
                        case 3:
                        case 5:
                        case 128:
                            String reason = "";
                            switch (e.getReasonCode()) {
                                case 128:
                                    reason = ": Bridge wiped";
                                    break;
                                case 5:
                                    reason = ": MQTT id invalid";
                                    break;
                                case 3:
                                    reason = ": MQTT secret is invalid";
                                    break;
                            }
                            AppLog.e(LOGGER_TAG, "Received MQTT response code " + e.getReasonCode() + reason + ". It seems like MQTTConnection has been wiped or secret is changed, raising error");
                            CrashReportingManager.logHandledException(e);
                            onWiped();
                        default:
                            AppLog.e(LOGGER_TAG, "Unhandled MQTT response code while attempting remote connection" + e.getReasonCode());

                    }
                } catch (final Exception exception) {
                    AppLog.e(LOGGER_TAG, "remote connection failed: ", exception);
                    CrashReportingManager.logHandledException(exception);
                } finally {
                    // Any ending of this thread without a connected client, from an exception or
                    // with no client at all, is reported as a failure of this candidate.
                    if (remoteClient == null || !remoteClient.isConnected()) {
                        onConnectionUnSuccessful(remoteClient);
                    }
                }
            }
        };
        thread.start();
    }

    // Local candidate for the last stored URL: connects, logs in, then competes for the winner
    // slot.
    private void executeLocalConnectionThread() {
        final Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                logInfo("Starting Local Connection to last IP.");
                LocalConnection localClient = null;
                try {
                    DradalorAnalytics.tagEvent("Attempt Local Connection Starts");
                    localClient = connectLocal(mProcessorSystem.getUrl(), mProcessorSystem.getMacAddress());
                    if (localClient != null && localClient.isConnected()) {
                        // Login happens before the claim, so a local winner is already logged in
                        // when the waiting caller is released.
                        localClient.loginToSystem();
                    }
                    synchronized (mConnectionLock) {
                        if (mBestConnectionClient == null && localClient != null && localClient.isConnected()) {
                            mBestConnectionClient = localClient;
                            logInfo("Local connection is winner");
                            mCountDownLatch.countDown();
                        }
                    }
                    if (localClient != null && localClient.isConnected()) {
                        if (mBestConnectionClient != localClient) {
                            logInfo("connection to last IP worked but lost, disconnecting");
                            localClient.disconnect();
                        } else if (mShouldKill) {
                            logInfo("connection to last IP worked but after timeout, disconnecting");
                            localClient.disconnect();
                        }
                    }

                } catch (SSLHandshakeException sslHandshakeException) {
                    // A handshake failure may mean the bridge was reset, so
                    // onSSLHandshakeException checks over a separate connection whether the same
                    // MAC still answers at this URL.
                    AppLog.e(LOGGER_TAG, "It seems like LocalConnection has been wiped, going to wait for discovery to verify if we are connecting with the same bridge", sslHandshakeException);
                    onSSLHandshakeException(mProcessorSystem.getUrl(), mProcessorSystem.getMacAddress());
                } catch (final Exception exception) {
                    AppLog.e(LOGGER_TAG, "connection to last IP error", exception);
                } finally {
                    if (localClient == null || !localClient.isConnected()) {
                        onConnectionUnSuccessful(localClient);
                    }
                }
            }
        };
        thread.start();
    }

    // Discovery runs on its own thread; its result comes later through mBridgeDiscoveryListener,
    // which does the counting for this candidate.
    private void executeBonjourDiscoveryThread() {
        final Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                logInfo("Starting Discovery.");
                discoverBridges();
            }
        };
        thread.start();
    }

    // Builds a local client from the certificate and key stored under the MAC, first fetching and
    // saving the bridge certificate when none is stored, then connects to host; fetch and connect
    // errors propagate to the caller.
    private LocalConnection connectLocal(final String host, final String macAddress) throws Exception {
        String bridgeCertificate = ProcessorSystemPreferences.getBridgeCert(macAddress);
        if (TextUtils.isEmpty(bridgeCertificate)) {
            //No stored bridge certificate yet, fetch it from the bridge and store it
            bridgeCertificate = BridgePairingHelper.fetchBridgeCert(host);
            ProcessorSystemPreferences.saveBridgeCert(bridgeCertificate, macAddress);
        }
        final LocalConnection client = new LocalConnection(ProcessorSystemPreferences.getLocalCert(macAddress), bridgeCertificate, ProcessorSystemPreferences.getAppSystemKey(macAddress));
        client.initConnection(host);
        return client;
    }

    private void discoverBridges() {
        try {
            if (mBestConnectionClient != null) {
                // A winner already exists, so discovery is not started.
                return;
            }

            mBridgeDiscoveryHelper = new BridgeDiscoveryHelper();
            logInfo("Bridge discovery started");
            mBridgeDiscoveryHelper.startDiscovery(ConnectApplication.getContext(), mBridgeDiscoveryListener);
        } catch (final NoWifiException npc) {
            // Without Wi-Fi this candidate fails at once.
            handleFailedCandidate();
            AppLog.e(LOGGER_TAG, "No Wifi while discovering bridges", npc);
        }
    }

    private final BridgeDiscoveryListener mBridgeDiscoveryListener = new BridgeDiscoveryListener() {
        @Override
        public void onDiscoveredBridges(final List<BridgeDiscoveryData> discoveredBridges) {
            LocalConnection discoveredBridgeClient = null;
            try {
                if (discoveredBridges != null) {
                    final BridgeDiscoveryData savedBridgeDetails = new BridgeDiscoveryData();
                    savedBridgeDetails.setMacAddress(mProcessorSystem.getMacAddress());
                    if (discoveredBridges.contains(savedBridgeDetails)) {
                        //The saved bridge was found on the network.
                        //Whether it is still the same paired bridge is checked through an SSL handshake exception in connectLocal.
                        mDiscoveryUnSuccessful = false;
                        final BridgeDiscoveryData bridgeDiscoveryData = getBridgeFromMAC(discoveredBridges, savedBridgeDetails);
                        // An unchanged address is already being tried by the local candidate
                        // thread, since a non-empty stored URL started it.
                        if (bridgeDiscoveryData != null && bridgeDiscoveryData.getIPAddress() != null && (mProcessorSystem.getUrl() == null || !mProcessorSystem.getUrl().equals(bridgeDiscoveryData.getIPAddress()))) {
                            mProcessorSystem.setUrl(bridgeDiscoveryData.getIPAddress());
                            // The new address is saved through SystemManager first; when that
                            // update returns false no connection is tried and the candidate counts
                            // as failed.
                            if (SystemManager.getInstance().updateSystemURL(mProcessorSystem)) {
                                try {

                                    discoveredBridgeClient = connectLocal(mProcessorSystem.getUrl(), mProcessorSystem.getMacAddress());
                                    if (discoveredBridgeClient != null && discoveredBridgeClient.isConnected()) {
                                        discoveredBridgeClient.loginToSystem();
                                    }
                                    synchronized (mConnectionLock) {
                                        if (mBestConnectionClient == null && discoveredBridgeClient != null && discoveredBridgeClient.isConnected()) {
                                            mBestConnectionClient = discoveredBridgeClient;
                                            logInfo("Local connection is winner");
                                            mCountDownLatch.countDown();
                                        }
                                    }
                                    if (discoveredBridgeClient != null && discoveredBridgeClient.isConnected()) {
                                        if (mBestConnectionClient != discoveredBridgeClient) {
                                            logInfo("discovery connected but lost, disconnecting");
                                            discoveredBridgeClient.disconnect();
                                        } else if (mShouldKill) {
                                            logInfo("discovery connected after timeout, disconnecting");
                                            discoveredBridgeClient.disconnect();
                                        }
                                    }
                                } catch (SSLHandshakeException e) {
                                    AppLog.e(LOGGER_TAG, "It seems like discovered LocalConnection has been wiped, raising error", e);
                                    // The URL passed here is the address just found by discovery,
                                    // not the one stored before the race.
                                    onSSLHandshakeException(mProcessorSystem.getUrl(), mProcessorSystem.getMacAddress());
                                } catch (Exception e) {
                                    AppLog.e(LOGGER_TAG, "connection to last IP error", e);
                                }
                            }

                        }
                    }

                }
            } finally {
                if (discoveredBridgeClient == null || !discoveredBridgeClient.isConnected()) {
                    onConnectionUnSuccessful(discoveredBridgeClient);
                }
            }
        }

        @Override
        public void onFailed() {
            // A failed discovery counts against this candidate like any other failure.
            handleFailedCandidate();
            logInfo("Bridge discovery failed.");
        }

        @Override
        public void onCasetaBridgeDiscovered() {
            // Only logs; it neither lowers the counter nor ends the race.
            logInfo("Only Caseta Bridge discovered");
        }
    };

    // Returns the first found bridge equal to the saved details, or null; it is only called after
    // contains has matched.
    private BridgeDiscoveryData getBridgeFromMAC(final List<BridgeDiscoveryData> discoveredBridges, final BridgeDiscoveryData savedBridgeDetails) {
        BridgeDiscoveryData discoveredBridge = null;
        for (final BridgeDiscoveryData thisDiscoveredBridge : discoveredBridges) {
            if (thisDiscoveredBridge.equals(savedBridgeDetails)) {
                logInfo("Found Bridge");
                discoveredBridge = thisDiscoveredBridge;
                break;
            }
        }
        return discoveredBridge;
    }

    @Override
    public boolean sendCommand(String command) throws IOException {
        // Returns false rather than throwing when the race produced no winner.
        return mBestConnectionClient != null && mBestConnectionClient.sendCommand(command);
    }

    @Override
    public String readResponse() throws IOException {
        if (mBestConnectionClient != null) {
            return mBestConnectionClient.readResponse();
        }
        throw new IOException("No client set");
    }

    @Override
    public void disconnect() {
        logInfo("Best client disconnect");
        if (mBestConnectionClient != null) {
            mBestConnectionClient.disconnect();
        }
        logInfo("disconnect: should kill set to true");
        mShouldKill = true;
        mBestConnectionClient = null;
    }

    @Override
    public boolean isConnected() {
        return mBestConnectionClient != null && mBestConnectionClient.isConnected();
    }

    @Override
    public void loginToSystem() throws IOException {
        if (mBestConnectionClient != null) {
            mBestConnectionClient.loginToSystem();
            return;
        }
        throw new IOException("No Client Set");
    }

    @Override
    public void addTelnetDataReceiver(TelnetDataReceiver t) {
        if (mBestConnectionClient != null) {
            mBestConnectionClient.addTelnetDataReceiver(t);
        }
    }

    @Override
    public void removeTelnetDataReceiver(TelnetDataReceiver t) {
        if (mBestConnectionClient != null) {
            mBestConnectionClient.removeTelnetDataReceiver(t);
        }
    }

    // Throws instead of returning false with no winner, so callers can tell a missing client from
    // a local one.
    public boolean isRemoteConnection() throws NoConnectionClientInitializedException {
        if (mBestConnectionClient != null) {
            return mBestConnectionClient instanceof RemoteConnection;
        }
        throw new NoConnectionClientInitializedException("Connection client is null");
    }

    public boolean wasBridgeNotDiscovered() {
        // Also true for races in which discovery never started, since resetProperties sets it to
        // true.
        return mDiscoveryUnSuccessful;
    }

    public boolean wasRemoteConnectionAttempted() {
        return mRemoteConnectionAttempted;
    }

    // Marks the bridge as wiped and ends the race at once, whatever the other candidates are
    // doing.
    private void onWiped() {
        mWiped = true;
        logInfo("onWiped");
        killRace();
    }

    private void onSSLHandshakeException(final String url, final String macAddress) {
        //Only check when the bridge has not already been marked as wiped
        if (!mWiped) {
            try {
                // Opens a separate connection to the URL and compares the MAC it reports with the
                // saved one; only a match marks the system wiped, and any error during the check
                // is logged and leaves mWiped unchanged.
                if (macAddress.equals(BridgePairingHelper.getMacAddress(BridgePairingHelper.createNonBlockingLapConnection(url)))) {
                    //even if we got the SSLHandshake error, if IP address is found connected to same Bridge, it is possible that bridge could have been wiped
                    onWiped();
                }
            } catch (final CertificateException | UnrecoverableKeyException | NoSuchAlgorithmException | IOException | KeyManagementException | KeyStoreException exception) {
                AppLog.e(LOGGER_TAG, "Error on SSL Handshake", exception);
            }
        }
    }

    public boolean isWiped() {
        return mWiped;
    }

    // A client carrying a connectivity error other than the default or NONE ends the whole race
    // and passes that error up through setConnectivityError; a null client, or one without such an
    // error, counts as one failed candidate.
    private void onConnectionUnSuccessful(final AbstractBaseClient client) {
        logInfo("onConnectionUnSuccessful called");
        //If the failed client reports a connectivity error, we need to kill the race
        if (client != null && client.getConnectivityError() != DEFAULT_CONNECTIVITY_ERROR && client.getConnectivityError() != ConnectivityErrorEnum.NONE) {
            setConnectivityError(client.getConnectivityError());
            logInfo("Strange disconnect reason: " + client.getConnectivityError() + " Kill race");
            killRace();
        } else {
            handleFailedCandidate();
        }
    }

    // Example: starting from zero with Wi-Fi on, URL and MAC set and remote credentials present,
    // the counter is 3; as the three candidates fail it reads 2, 1, then 0, and the race is killed
    // so the caller stops waiting before the timeout.
    private void handleFailedCandidate() {
        final int currentValue = mWaitCounter.decrementAndGet();
        logInfo("On connection unsuccessful, Current counter value is -> " + currentValue);
        if (currentValue == 0) {
            logInfo("All candidates failed, no connection client established.");
            killRace();
        }
    }

    // Releases the waiting caller and sets mShouldKill, so a candidate that still connects
    // afterwards disconnects its client.
    private void killRace() {
        logInfo("Race Killed: should kill set to true");
        mShouldKill = true;
        mCountDownLatch.countDown();
    }

    private void stopDiscovery() {
        if (mBridgeDiscoveryHelper != null) {
            // Runs on a new thread so the finally block in startConnectionRace returns without
            // waiting for discovery to stop.
            final Thread thread = new Thread(() -> mBridgeDiscoveryHelper.stopDiscovery());
            thread.start();
        }
    }

    @Override
    public void initLeapConnection(final String host) throws Exception {
        // LEAP calls delegate to the winner; with no winner, init and read throw IOException, send
        // returns false and disconnectLeap only logs.
        if (mBestConnectionClient != null) {
            mBestConnectionClient.initLeapConnection(host);
            return;
        }
        throw new IOException("No Client Set");
    }

    @Override
    public boolean sendLeapCommand(String commmand) throws IOException {
        if (mBestConnectionClient != null) {
            return mBestConnectionClient.sendLeapCommand(commmand);
        } else {
            AppLog.e(LOGGER_TAG, "sendLeapCommand No Client Set");
            return false;
        }
    }

    @Override
    public String readLeapResponse() throws IOException {
        if (mBestConnectionClient != null) {
            return mBestConnectionClient.readLeapResponse();
        }
        throw new IOException("No Client Set");
    }

    @Override
    public boolean isLeapConnected() {
        return mBestConnectionClient != null && mBestConnectionClient.isLeapConnected();
    }

    @Override
    public void disconnectLeap() {
        if (mBestConnectionClient != null) {
            mBestConnectionClient.disconnectLeap();
        } else {
            AppLog.e(LOGGER_TAG, "disconnectLeap No Client Set");
        }
    }

    @Override
    public void setResponseFilter(ICriteria<String> responseFilter) {
        // Without a winner the filter is dropped without notice, so it has to be set after
        // initConnection has produced a connection.
        if (mBestConnectionClient != null) {
            mBestConnectionClient.setResponseFilter(responseFilter);
        }
    }
}
