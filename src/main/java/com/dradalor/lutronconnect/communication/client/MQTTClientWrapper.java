/*
 * Adds a session layer over a RemoteConnection that carries two channels, LIP and LEAP, through an
 * MQTT broker. setParams must be called before initConnection or initLeapConnection. Each of these
 * connects to the broker, sends a connect request under a fresh random session id and waits up to
 * three seconds on a background thread for the acknowledgement. After that, each outgoing command
 * is wrapped in a JSON object with that channel's session id, and each response has its payload
 * unwrapped before it is returned. Connection state, disconnect and data receivers pass straight
 * through to the wrapped client.
 */
package com.dradalor.lutronconnect.communication.client;

import com.google.common.util.concurrent.SettableFuture;
import com.dradalor.logginglib.LutLog;
import com.dradalor.lutronconnect.communication.model.DualMQTTConnectionParams;
import com.dradalor.lutronconnect.communication.strategy.ConnectLoginStrategy;
import com.dradalor.lutronconnect.listener.TelnetDataReceiver;
import com.dradalor.networkclient.clients.ConnectionErrorEnum;
import com.dradalor.networkclient.clients.ConnectionException;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MQTTClientWrapper extends BaseDualConnectionClient {

    private static final String LOGGER_TAG = MQTTClientWrapper.class.getSimpleName();
    static final String KEY_PAYLOAD = "payload";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_MESSAGE_TYPE = "message_type";
    private static final String KEY_HEADER = "Header";
    private static final String KEY_LEAP_STATUS_CODE = "StatusCode";
    private static final String KEY_LIP_STATUS_CODE = "Status";
    private static final String VALUE_CONNECT = "connect";
    private static final String VALUE_CONNECTION_CONNECTED = "connected";
    private static final String VALUE_CONNECTION_REFUSED = "connection_refused";
    private static final String LEAP_VALUE_ERROR_SERVICE_UNAVAILABLE = "503 ServiceUnavailable";
    private static final String LIP_VALUE_ERROR_SERVICE_UNAVAILABLE = "503 Service Unavailable";

    /**
     * Milliseconds each init method waits for the connect acknowledgement; if none arrives, the
     * future's get throws TimeoutException out of the init method.
     */
    private static final int CONNECT_ACKNOWLEDGEMENT_TIMEOUT = 3000;

    private final RemoteConnection mClient;

    /**
     * Session ids set by initConnection and initLeapConnection; each channel's commands are
     * wrapped with its own id, so sendCommand and sendLeapCommand depend on the matching init
     * having run.
     */
    private String mLipUUID;
    private String mLeapUUID;

    private DualMQTTConnectionParams mDualMQTTConnectionParams;

    /**
     * Stores the parameters and also passes them to the wrapped client; both init methods reject a
     * call when this was never made.
     */
    public void setParams(final DualMQTTConnectionParams dualMQTTConnectionParams) {
        mDualMQTTConnectionParams = dualMQTTConnectionParams;
        mClient.setParams(dualMQTTConnectionParams);
    }

    public MQTTClientWrapper(final RemoteConnection client) {
        mClient = client;
    }

    @Override
    public void initConnection(final String brokerUrl) throws Exception {

        if (mDualMQTTConnectionParams == null) {
            throw new IllegalArgumentException("Required parameters are missing");
        }
        mClient.setParams(mDualMQTTConnectionParams);

        // first connect to mqtt broker
        mClient.initConnection(brokerUrl);

        // A new session id is made on every call, so a reconnect never reuses the previous id for
        // wrapped commands.
        mLipUUID = UUID.randomUUID().toString();
        final SettableFuture<ConnectionErrorEnum> response = SettableFuture.create();

        // Sending and reading run off the calling thread so the wait below can be bounded; any IO
        // or JSON failure, including a reply without message_type, is reported as Unavailable
        // rather than thrown.
        Thread lipVerifyThread = new Thread(() -> {
            try {
                mClient.sendCommand(getConnectRequest(mLipUUID));

                String responseFromMqtt = mClient.readResponse();
                response.set(verifyLipConnectionResponse(responseFromMqtt));
            } catch (IOException | JSONException e) {
                LutLog.e(LOGGER_TAG, "Got Exception while verifying lip connectivity.", e);
                response.set(ConnectionErrorEnum.Unavailable);
            }
        });

        lipVerifyThread.start();
        ConnectionErrorEnum cee;
        try {
            cee = response.get(CONNECT_ACKNOWLEDGEMENT_TIMEOUT, TimeUnit.MILLISECONDS);
        } finally {
            // Runs on every outcome, including a timeout, so the verifier thread is interrupted
            // before this method returns or throws.
            lipVerifyThread.interrupt();
        }

        // A null result means the broker acknowledged with connected; Unknown or Unavailable
        // become a ConnectionException carrying that value.
        if (cee != null) {
            LutLog.i(LOGGER_TAG, "Failed to verify lip connection.");
            throw new ConnectionException(cee, "Failed to verify lip connection.");
        }
    }

    @Override
    public void initLeapConnection(final String deviceIp) throws Exception {

        if (mDualMQTTConnectionParams == null) {
            throw new IllegalArgumentException("Required parameters are missing");
        }
        mClient.setParams(mDualMQTTConnectionParams);

        // first connect to mqtt broker
        mClient.initLeapConnection(deviceIp);

        mLeapUUID = UUID.randomUUID().toString();
        final SettableFuture<ConnectionErrorEnum> response = SettableFuture.create();

        // Same handshake as initConnection, but over the LEAP methods of the wrapped client and
        // with its own session id.
        Thread leapVerifyThread = new Thread(() -> {
            try {
                mClient.sendLeapCommand(getConnectRequest(mLeapUUID));

                String responseFromMqtt = mClient.readLeapResponse();
                response.set(verifyLeapConnectionResponse(responseFromMqtt));
            } catch (IOException | JSONException e) {
                LutLog.e(LOGGER_TAG, "Got Exception while verifying leap connectivity.", e);
                response.set(ConnectionErrorEnum.Unavailable);
            }
        });

        leapVerifyThread.start();
        ConnectionErrorEnum cee;
        try {
            cee = response.get(CONNECT_ACKNOWLEDGEMENT_TIMEOUT, TimeUnit.MILLISECONDS);
        } finally {
            leapVerifyThread.interrupt();
        }

        if (cee != null) {
            LutLog.i(LOGGER_TAG, "Failed to verify leap connection.");
            throw new ConnectionException(cee, "Failed to verify leap connection.");
        }
    }

    @Override
    public boolean sendLeapCommand(final String message) throws IOException {

        // Throws IOException when message is not a JSON object, since the body is parsed before
        // wrapping.
        return mClient.sendLeapCommand(getWrappedMessageBody(message, mLeapUUID));
    }

    @Override
    public String readLeapResponse() throws IOException {
        return getUnWrappedResponse(mClient.readLeapResponse());
    }

    @Override
    public boolean isLeapConnected() {
        return mClient.isLeapConnected();
    }

    @Override
    public void disconnectLeap() {
        mClient.disconnectLeap();
    }

    @Override
    public boolean sendCommand(final String message) throws IOException {

        return mClient.sendCommand(getWrappedMessageBody(message, mLipUUID));
    }

    @Override
    public String readResponse() throws IOException {
        return getUnWrappedResponse(mClient.readResponse());
    }

    @Override
    public void disconnect() {
        mClient.disconnect();
    }

    @Override
    public boolean isConnected() {
        return mClient.isConnected();
    }

    @Override
    public void loginToSystem() throws IOException {
        loginToProcessor(new ConnectLoginStrategy());
        onConnectResponse();
    }

    @Override
    public void addTelnetDataReceiver(final TelnetDataReceiver telnetDataReceiver) {
        mClient.addTelnetDataReceiver(telnetDataReceiver);
    }

    @Override
    public void removeTelnetDataReceiver(final TelnetDataReceiver telnetDataReceiver) {
        mClient.removeTelnetDataReceiver(telnetDataReceiver);
    }

    /**
     * Parses request as a JSON object and nests it under payload beside session_id; for request
     * {"a":1} and id "s1" the result has payload {"a":1} and session_id "s1". Parse errors surface
     * as IOException with the parser's message.
     */
    static String getWrappedMessageBody(final String request, final String sessionId) throws IOException {

        try {
            JSONObject payloadObject = new JSONObject(request);

            JSONObject wrapper = new JSONObject();
            wrapper.put(KEY_PAYLOAD, payloadObject);
            wrapper.put(KEY_SESSION_ID, sessionId);

            return wrapper.toString();
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Builds the handshake message: only session_id and message_type "connect", with no payload.
     */
    static String getConnectRequest(final String sessionId) throws JSONException {

        JSONObject request = new JSONObject();
        request.put(KEY_SESSION_ID, sessionId);
        request.put(KEY_MESSAGE_TYPE, VALUE_CONNECT);
        return request.toString();
    }

    /**
     * Maps a LEAP acknowledgement to an error. message_type "connected" gives null.
     * "connection_refused" with a payload whose Header.StatusCode equals "503 ServiceUnavailable",
     * ignoring case, gives Unavailable. Every other reply, such as a refusal with another status,
     * stays Unknown. A missing message_type, or a payload without Header, throws JSONException.
     */
    static ConnectionErrorEnum verifyLeapConnectionResponse(final String response) throws JSONException {
        ConnectionErrorEnum cee = ConnectionErrorEnum.Unknown;
        JSONObject responseObject = new JSONObject(response);
        final String messageType = responseObject.getString(KEY_MESSAGE_TYPE);
        if (VALUE_CONNECTION_CONNECTED.equals(messageType)) {
            cee = null;
        } else if (VALUE_CONNECTION_REFUSED.equals(messageType) &&
                responseObject.has(KEY_PAYLOAD)) {
            String status = responseObject.getJSONObject(KEY_PAYLOAD)
                    .getJSONObject(KEY_HEADER)
                    .optString(KEY_LEAP_STATUS_CODE);
            if (LEAP_VALUE_ERROR_SERVICE_UNAVAILABLE.equalsIgnoreCase(status)) {
                cee = ConnectionErrorEnum.Unavailable;
            }
        }
        return cee;
    }

    /**
     * Same mapping as the LEAP check, but reads Header.Status and expects "503 Service
     * Unavailable" with a space.
     */
    static ConnectionErrorEnum verifyLipConnectionResponse(final String response) throws JSONException {
        ConnectionErrorEnum cee = ConnectionErrorEnum.Unknown;
        JSONObject responseObject = new JSONObject(response);
        final String messageType = responseObject.getString(KEY_MESSAGE_TYPE);
        if (VALUE_CONNECTION_CONNECTED.equals(messageType)) {
            cee = null;
        } else if (VALUE_CONNECTION_REFUSED.equals(messageType) &&
                responseObject.has(KEY_PAYLOAD)) {
            String status = responseObject.getJSONObject(KEY_PAYLOAD)
                    .getJSONObject(KEY_HEADER)
                    .optString(KEY_LIP_STATUS_CODE);
            if (LIP_VALUE_ERROR_SERVICE_UNAVAILABLE.equalsIgnoreCase(status)) {
                cee = ConnectionErrorEnum.Unavailable;
            }
        }
        return cee;
    }

    /**
     * Returns the payload value's text: an object comes back as its JSON, a string as itself. A
     * reply that is not JSON or has no payload key raises IOException.
     */
    private String getUnWrappedResponse(final String response) throws IOException {
        try {
            JSONObject wrapper = new JSONObject(response);
            return wrapper.get(KEY_PAYLOAD).toString();
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }
}
