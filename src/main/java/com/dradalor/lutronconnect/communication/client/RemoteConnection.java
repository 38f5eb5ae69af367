package com.dradalor.lutronconnect.communication.client;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;
import com.dradalor.lutronconnect.communication.model.DualMQTTConnectionParams;
import com.dradalor.lutronconnect.communication.strategy.ConnectLoginStrategy;
import com.dradalor.lutronconnect.listener.TelnetDataReceiver;
import com.dradalor.networkclient.clients.authentication.ClientCertificateAuthenticationHelper;
import com.dradalor.networkclient.clients.connectionparams.MQTTConnectionParams;
import com.dradalor.sharedutils.CommonUtils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Remote connection that carries LIP and LEAP traffic over an MQTT broker.
 */

public class RemoteConnection extends BaseDualConnectionClient implements MqttCallback {

    private static final String TAG = "RemoteConnection";
    /**
     * Seconds passed to setConnectionTimeout, so a broker that does not answer makes connect fail
     * after this long.
     */
    private static final int BROKER_CONNECT_TIMEOUT = 20;
    /**
     * Keep-alive interval in seconds for the MQTT ping.
     */
    private static final int MQTT_KEEP_ALIVE = 30;
    /**
     * Guards mMqttClient and the LEAP subscription flag across the caller threads and the MQTT
     * callback thread.
     */
    private final Object LOCK = new Object();
    /**
     * QoS 0 is used for both subscribing and publishing, so messages are delivered at most once
     * with no acknowledgement.
     */
    private final int mQos = 0;
    private DualMQTTConnectionParams mDualMQTTConnectionParams;
    private MqttClient mMqttClient;
    /**
     * LIP response queue; initConnection(hub) replaces it with a fresh queue, so any unread
     * responses are dropped.
     */
    private LinkedBlockingQueue<String> mIncomingMessages = null;
    private LinkedBlockingQueue<String> mIncomingLeapMessages = null;
    /**
     * Set only after the LEAP subscribe succeeds and cleared by disconnectLeap; isLeapConnected
     * combines it with the client state.
     */
    private boolean mLeapSubcribed;

    /**
     * Copy-on-write list, so connectionLost can iterate it while other threads add or remove
     * receivers.
     */
    private final CopyOnWriteArrayList<TelnetDataReceiver> mListeners = new CopyOnWriteArrayList<TelnetDataReceiver>();

    private final ConnectLoginStrategy mLogin = new ConnectLoginStrategy();

    public RemoteConnection() {
    }

    public void setParams(DualMQTTConnectionParams params) {
        mDualMQTTConnectionParams = params;
    }

    @Override
    public void initConnection(String hub) throws
            MqttException, IOException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        // setParams is a precondition; without it the LIP parameters cannot be read.
        if (mDualMQTTConnectionParams == null) {
            throw new IllegalArgumentException("Required parameters are missing");
        }

        // The queue is created before subscribing, so responses that arrive right after the
        // subscribe have somewhere to go.
        mIncomingMessages = new LinkedBlockingQueue<String>();

        initConnection(hub, mDualMQTTConnectionParams.getLipConnectionParams());
        AppLog.d(TAG, "initConnection done!");
    }

    private boolean connectToBroker(final MQTTConnectionParams connectionParams) throws MqttException, UnrecoverableKeyException,
            NoSuchAlgorithmException, KeyManagementException, KeyStoreException {

        MqttConnectOptions opt = new MqttConnectOptions();
        opt.setCleanSession(true); //Force clean session - no persistence, no need to resume

        String username = connectionParams.getUsername();
        // Credentials are set only when non-empty; otherwise the connect carries no username or
        // password.
        if (!CommonUtils.isNullOrEmpty(username)){
            opt.setUserName(username);
        }

        String password = connectionParams.getPassword();
        if (!CommonUtils.isNullOrEmpty(password)){
            opt.setPassword(password.toCharArray());
        }

        opt.setKeepAliveInterval(MQTT_KEEP_ALIVE);
        opt.setConnectionTimeout(BROKER_CONNECT_TIMEOUT);

        KeyStore store = connectionParams.getSocketSecurityStore();

        if (null != store) {
            opt.setSocketFactory(ClientCertificateAuthenticationHelper.getSocketFactory(store));
        }
        // connect blocks for up to BROKER_CONNECT_TIMEOUT and throws MqttException on refusal or
        // timeout.
        mMqttClient.connect(opt);
        return mMqttClient.isConnected();
    }

    @Override
    public boolean sendCommand(final String command) {
        return sendCommand(command, mDualMQTTConnectionParams.getLipConnectionParams().getRequestTopic());
    }

    @Override
    public String readResponse() throws IOException {
        // Any failure, including an interrupt while waiting, reaches the caller as an IOException.
        try {
            return blockingRead();
        } catch (Exception e) {
            AppLog.e(TAG, "MQTT read failed", e);
            throw new IOException("MQTT read failed", e);
        }
    }

    private String blockingRead() throws InterruptedException {
        // Blocks with no timeout until messageArrived queues a LIP response.
        return mIncomingMessages.take();
    }

    @Override
    public void disconnect() {

        synchronized (LOCK) {
            AppLog.d(TAG, "disconnect called");
            // The broker disconnect is attempted only when connected, and failures are only
            // logged, so the LEAP state below is still reset.
            if (isConnected()) {
                try {
                    mMqttClient.disconnect();
                } catch (Exception e) {
                    AppLog.e(TAG, "MQTT Disconnection failed", e);
                }
            }
            // Runs even when already disconnected, so isLeapConnected reports false afterwards.
            disconnectLeap();
        }
    }

    @Override
    public boolean isConnected() {
        synchronized (LOCK) {
            return mMqttClient != null && mMqttClient.isConnected();
        }
    }

    @Override
    public void loginToSystem() throws IOException {
        // Runs the connect/login strategy through the base class, then hands the outcome to
        // onConnectResponse.
        loginToProcessor(mLogin);
        onConnectResponse();
    }

    @Override
    public void addTelnetDataReceiver(TelnetDataReceiver t) {
        mListeners.add(t);
    }

    @Override
    public void removeTelnetDataReceiver(TelnetDataReceiver t) {
        mListeners.remove(t);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

    }

    @Override
    public void connectionLost(Throwable cause) {
        AppLog.d(TAG, "connectionLost" + cause);
        // Tears down first, so isConnected and isLeapConnected already report false when receivers
        // are notified.
        disconnect();

        for (TelnetDataReceiver listener : mListeners) {
            listener.onTelnetDisconnected(ConnectivityErrorEnum.NO_CONNECTION);
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {

        // Convert byte array to string
        String messageStr = new String(message.getPayload());

        // A null mCriteriaResponse means no filter; otherwise a message that fails the criteria is
        // dropped and never reaches either queue.
        if (mCriteriaResponse == null || mCriteriaResponse.meetCriteria(messageStr)) {

            if (StringUtils.isEmpty(topic)) {
                return;
            }

            if (topic.equals(mDualMQTTConnectionParams.getLipConnectionParams().getResponseTopic())) {
                // The queues are unbounded, so put does not block the MQTT callback thread.
                mIncomingMessages.put(messageStr);
            } else if (topic.equals(mDualMQTTConnectionParams.getLeapConnectionParams().getResponseTopic())) {
                mIncomingLeapMessages.put(messageStr);
            } else {
                // Messages on any topic other than the two response topics are logged and dropped.
                AppLog.e("Oops! Got response for other topic: " + topic);
            }

        }
    }

    @Override
    public void initLeapConnection(String hub) throws IOException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            KeyManagementException {
        try {
            // The LEAP queue is created before subscribing, for the same reason as the LIP queue.
            mIncomingLeapMessages = new LinkedBlockingQueue<String>();
            // The host comes from the LEAP parameters' URL, not from the hub argument. When a
            // client already exists, only the LEAP subscribe happens.
            initConnection(mDualMQTTConnectionParams.getLeapConnectionParams().getUrl(), mDualMQTTConnectionParams.getLeapConnectionParams());

        } catch (MqttException e) {
            AppLog.e(TAG, "MQTT LEAP connection failed", e);
            throw new IOException("MQTT LEAP connection failed", e);
        }

        // Reached only when connect and subscribe did not throw.
        mLeapSubcribed = true;
        AppLog.d(TAG, "initLeapConnection done!");
    }

    @Override
    public boolean sendLeapCommand(String command) {
        return sendCommand(command, mDualMQTTConnectionParams.getLeapConnectionParams().getRequestTopic());
    }

    @Override
    public String readLeapResponse() throws IOException {
        try {
            return blockingLeapRead();
        } catch (InterruptedException e) {
            AppLog.e(TAG, "MQTT LEAP read failed", e);
            // Restores the interrupt flag, so code further up the thread still sees the interrupt.
            Thread.currentThread().interrupt();
            throw new IOException("MQTT LEAP read failed", e);
        }
    }

    @Override
    public boolean isLeapConnected() {
        return isConnected() && mLeapSubcribed;
    }

    @Override
    public void disconnectLeap() {
        synchronized (LOCK) {
            try {
                // Unsubscribe errors are logged, and the flag is cleared either way.
                mMqttClient.unsubscribe(mDualMQTTConnectionParams.getLeapConnectionParams().getResponseTopic());
            } catch (MqttException e) {
                AppLog.e(e);
            }

            mLeapSubcribed = false;
        }

    }

    private String blockingLeapRead() throws InterruptedException {
        return mIncomingLeapMessages.take();
    }

    private void initConnection(final String hub, final MQTTConnectionParams conenctionParams) throws MqttException, IOException,
            UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        synchronized (LOCK) {

            // The client is created once and reused. Later calls with other parameters keep the
            // first URL and client ID and only add a subscription.
            if (mMqttClient == null) {
                String url = GeneralHelper.concatenateString("ssl://", hub, ":", conenctionParams.getPort());
                AppLog.d(TAG, " initConnection hostUrl : " + url);
                mMqttClient = new MqttClient(url, conenctionParams.getClientId(), null);
                // Registers this object, so messageArrived and connectionLost receive broker
                // events.
                mMqttClient.setCallback(this);
            }

            String responseTopic = conenctionParams.getResponseTopic();

            // A connected client skips the broker connect, which lets the LEAP init only add its
            // subscription.
            if (!mMqttClient.isConnected()) {
                boolean connected = connectToBroker(conenctionParams);
                if (!connected) {
                    throw new IOException("MQTT connection failed at broker");
                }
            }
            AppLog.d(TAG, "initConnection connected, going to subscribe topicFilter=" + responseTopic);

            // subscribe to our response topic here
            mMqttClient.subscribe(responseTopic, mQos);
        }
    }

    private boolean sendCommand(final String command, final String topic) {
        try {
            // CRLF terminates each command, for both LIP and LEAP.
            String cmd = command + "\r\n";
            synchronized (LOCK) {
                // Non-retained publish at mQos, under LOCK so it cannot interleave with a connect
                // or disconnect.
                mMqttClient.publish(topic, cmd.getBytes(), mQos, false);
            }
            return true;
        } catch (MqttException e) {
            AppLog.e(TAG, "MQTT LEAP send command failed", e);
            // A publish failure is reported as false rather than thrown.
            return false;
        }
    }
}
