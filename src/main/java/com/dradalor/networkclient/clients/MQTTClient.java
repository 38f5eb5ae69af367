/*
 * Request/response client over an MQTT broker reached through TLS: requests are published to one
 * topic and replies arrive on another. initConnection must run first; it creates the queue,
 * connects with a clean session and subscribes to the response topic. Paho's callback thread feeds
 * each payload into a blocking queue through messageArrived, and getResponse takes from that queue
 * on the caller's thread. Publishing and teardown share LOCK, so a send never runs against a
 * client that is being closed. Teardown, from disconnect or from a lost connection, posts an end
 * marker so that a blocked reader wakes with EOFException.
 */
package com.dradalor.networkclient.clients;

import com.dradalor.logginglib.LutLog;
import com.dradalor.networkclient.clients.authentication.ClientCertificateAuthenticationHelper;
import com.dradalor.networkclient.clients.connectionparams.ConnectionParams;
import com.dradalor.networkclient.clients.connectionparams.MQTTConnectionParams;
import com.dradalor.networkclient.clients.requestparams.RequestParams;
import com.dradalor.networkclient.clients.response.ClientResponse;

import java.io.EOFException;
import java.io.IOException;
import java.security.KeyStore;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

class MQTTClient implements AbstractBaseClient, MqttCallback {
    private static final String TAG = MQTTClient.class.getSimpleName();
    private static final String COLON = ":";
    /**
     * Milliseconds that Paho's disconnect waits for in-flight work to finish before closing.
     */
    private static final int QUIESCE_TIMEOUT = 3000;
    /**
     * Keepalive interval, in seconds, passed to the connect options.
     */
    private static final int MQTT_KEEPALIVE = 30;
    /**
     * Quality-of-service level used for every publish; 0 means at most once, with no delivery
     * acknowledgement.
     */
    private static final int MAX_QUALITY_OF_SERVICE = 0;
    /**
     * Sentinel put on the queue at teardown; a broker message whose payload is exactly this text
     * is read the same way and also ends reading with EOFException.
     */
    private static final String EOF_RESPONSE = "EOF";

    /**
     * Guards mMqttClient across sendRequest and disconnectAndCleanup.
     */
    private final Object LOCK = new Object();

    private MQTTConnectionParams mMqttConnectionParams = null;
    private IMqttClient mMqttClient = null;
    /**
     * Filled by messageArrived on Paho's thread and drained by getResponse; it is unbounded, so
     * messages pile up if nobody reads them.
     */
    private LinkedBlockingQueue<String> mIncomingMessages = null;

    @Override
    public void initConnection(ConnectionParams connectionParams) throws Exception {
        if (!(connectionParams instanceof MQTTConnectionParams)) {
            throw new IllegalArgumentException("MQTTConnectionParams expected!");
        }
        // A fresh queue on each connect drops any messages or end marker left over from an earlier
        // connection.
        mIncomingMessages = new LinkedBlockingQueue<>();
        mMqttConnectionParams = (MQTTConnectionParams) connectionParams;

        int port = mMqttConnectionParams.getPort();

        String hostAndPort = "ssl://" + mMqttConnectionParams.getUrl() + COLON + port;
        String clientId = mMqttConnectionParams.getClientId();

        mMqttClient = new MqttClient(hostAndPort, clientId, null);
        mMqttClient.setCallback(this);

        MqttConnectOptions options = new MqttConnectOptions();
        // A clean session keeps no subscriptions from earlier sessions, which is why the response
        // topic is subscribed after every connect.
        options.setCleanSession(true);

        String username = mMqttConnectionParams.getUsername();
        if (username != null) {
            options.setUserName(username);
        }

        String password = mMqttConnectionParams.getPassword();
        if (password != null) {
            options.setPassword(password.toCharArray());
        }

        options.setKeepAliveInterval(MQTT_KEEPALIVE);
        // The timeout is treated as milliseconds and cut to whole seconds: 2500 becomes 2, and
        // anything under 1000 becomes 0.
        options.setConnectionTimeout(mMqttConnectionParams.getTimeout() / 1000);

        KeyStore keyStore = mMqttConnectionParams.getSocketSecurityStore();
        // Without a key store no socket factory is set, and Paho keeps its own.
        if (keyStore != null) {
            options.setSocketFactory(ClientCertificateAuthenticationHelper.getSocketFactory(keyStore));
        }
        try {
            mMqttClient.connect(options);
        } catch (MqttException ex) {
            // Refused credentials and a failed subscribe both surface as an Unauthorized
            // ConnectionException; every other broker error is rethrown as is.
            if(ex.getReasonCode() == MqttException.REASON_CODE_NOT_AUTHORIZED
                    || ex.getReasonCode() == MqttException.REASON_CODE_SUBSCRIBE_FAILED) {
                throw new ConnectionException(ConnectionErrorEnum.Unauthorized, ex);
            }
            throw ex;
        }
        // connect returned but the client is not connected, so the client is released and the end
        // marker posted before failing.
        if (!mMqttClient.isConnected()) {
            disconnectAndCleanup();
            throw new IOException("MQTT connection failed at broker");
        }

        LutLog.i(TAG, "initConnection connected, going to subscribe");

        String responseTopic = mMqttConnectionParams.getResponseTopic();
        // Replies are subscribed at QoS 0, the same level used for publishing.
        mMqttClient.subscribe(responseTopic, 0);

        LutLog.i(TAG, "initConnection done!");
    }

    @Override
    public void disconnect() {
        disconnectAndCleanup();
    }

    /**
     * Once mMqttClient is null a second call does nothing, so only one end marker is posted per
     * connection.
     */
    private void disconnectAndCleanup() {
        synchronized (LOCK) {
            if (mMqttClient != null) {
                try {
                    // Disconnect errors are logged, not thrown, and close still runs in the
                    // finally block.
                    mMqttClient.disconnect(QUIESCE_TIMEOUT);
                } catch (MqttException ex) {
                    LutLog.e(TAG, "error disconnecting", ex);
                } finally {
                    try {
                        mMqttClient.close();
                    } catch (MqttException ex) {
                        LutLog.e(TAG, "error closing", ex);
                    } finally {
                        // Cleared even if close fails, so isConnected and sendRequest treat the
                        // client as gone.
                        mMqttClient = null;
                    }

                    try {
                        // Wakes a getResponse blocked in take; the queue is unbounded, so put does
                        // not wait for space.
                        mIncomingMessages.put(EOF_RESPONSE);
                    } catch (InterruptedException ie) {
                        LutLog.e(TAG, "error posting EOF", ie);
                    }
                }
            }
        }
    }

    @Override
    public boolean isConnected() {
        return (mMqttClient != null && mMqttClient.isConnected());
    }

    @Override
    public boolean sendRequest(RequestParams requestParams) throws IOException {
        // Delegates with a retry count of 3.
        return sendRequest(requestParams, 3);
    }

    @Override
    public boolean sendRequest(RequestParams requestParams, int numberOfRetries) {
        synchronized (LOCK) {
            try {
                // Returns false rather than throwing when initConnection has not run or teardown
                // has already cleared the client.
                if (mMqttClient == null) {
                    return false;
                }

                String requestTopic = mMqttConnectionParams.getRequestTopic();
                // A CRLF is appended, the text is encoded with the platform default charset, and
                // it is sent at QoS 0 and not retained.
                mMqttClient.publish(requestTopic, (requestParams.getMessage() + "\r\n").getBytes(), MAX_QUALITY_OF_SERVICE, false);
                return true;
            } catch (MqttException ex) {
                LutLog.e(TAG, ex.getMessage(), ex);
                return false;
            }
        }
    }

    @Override
    public ClientType getType() {
        return ClientType.MQTT;
    }

    @Override
    public ClientResponse getResponse() throws IOException {
        try {
            // Blocks until a broker message or the end marker arrives; an interrupt is turned into
            // an IOException.
            String response = mIncomingMessages.take();
            if (response.equals(EOF_RESPONSE)) {
                throw new EOFException();
            }

            ClientResponse cr = new ClientResponse();
            cr.setResponse(response);
            return cr;
        } catch (InterruptedException ex) {
            throw new IOException("MQTT read failed", ex);
        }
    }

    @Override
    public void connectionLost(Throwable throwable) {
        // Skips teardown if it has already run; this check is outside LOCK, and
        // disconnectAndCleanup checks again under it.
        if (mMqttClient != null) {

            LutLog.e(TAG, "connectionLost", throwable);
            try {
                disconnectAndCleanup();
            } catch (Exception e) {
                LutLog.e(TAG, "encountered issue initing connection.", e);
            }
        }
    }

    @Override
    public void messageArrived(String s, MqttMessage mqttMessage) throws Exception {
        // The topic is ignored; the payload is decoded with the platform default charset and
        // queued for getResponse.
        mIncomingMessages.put(new String(mqttMessage.getPayload()));
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

    }
}
