package com.dradalor.networkclient.wrapper;

import com.google.common.util.concurrent.SettableFuture;
import com.dradalor.logginglib.LutLog;
import com.dradalor.networkclient.clients.AbstractBaseClient;
import com.dradalor.networkclient.clients.ClientType;
import com.dradalor.networkclient.clients.ConnectionErrorEnum;
import com.dradalor.networkclient.clients.ConnectionException;
import com.dradalor.networkclient.clients.connectionparams.ConnectionParams;
import com.dradalor.networkclient.clients.requestparams.RequestParams;
import com.dradalor.networkclient.clients.response.ClientResponse;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper for MQTTClient. This will wrap the request/message in a required wrapper.
 */
public class MQTTClientWrapper implements AbstractBaseClient {

    private static final String LOGGER_TAG = MQTTClientWrapper.class.getSimpleName();

    /**
     * Milliseconds; initConnection waits this long for the connect acknowledgement, then
     * future.get throws TimeoutException.
     */
    private static final int CONNECT_ACKNOWLEDGEMENT_TIMEOUT = 3000;

    private static final String KEY_SESSION_ID = "session_id";

    /**
     * Package-visible for use outside this class; the same key wraps outgoing payloads and is read
     * back from responses.
     */
    static final String KEY_PAYLOAD = "payload";

    private static final String KEY_MESSAGE_TYPE = "message_type";

    private static final String VALUE_CONNECT = "connect";

    private static final String VALUE_CONNECTION_CONNECTED = "connected";

    private static final String VALUE_CONNECTION_REFUSED = "connection_refused";

    private static final String KEY_HEADER = "Header";

    private static final String KEY_STATUS_CODE = "StatusCode";

    private static final String VALUE_ERROR_SERVICE_UNAVAILABLE = "503 ServiceUnavailable";

    private final AbstractBaseClient mClient;

    /**
     * Set anew on each initConnection and sent with the connect request and every wrapped request,
     * so requests before the first connect carry a null session id.
     */
    private String mUUID;

    /**
     * Constructor.
     *
     * @param client instance of the client to be wrapped.
     */
    public MQTTClientWrapper(final AbstractBaseClient client) {
        mClient = client;
    }

    /**
     * Encapsulate request params with the required wrapper.
     * Expecting JSONObject in string message of {@link RequestParams}
     *
     * @param requestParams {@link RequestParams} instance representing the request to be sent.
     * @param sessionId     uuid for the session.
     * @return inputted request param with message wrapped.
     * @throws IOException thrown during encoding the message
     */
    static RequestParams getWrappedMessageBody(final RequestParams requestParams, String sessionId) throws IOException {
        // The message must parse as a JSON object; it becomes {"payload": <message>, "session_id":
        // <id>}. The passed RequestParams is changed in place and returned.
        try {
            JSONObject messageBody = new JSONObject(requestParams.getMessage());

            JSONObject wrappedMessageBody = new JSONObject();
            wrappedMessageBody.put(KEY_PAYLOAD, messageBody);
            wrappedMessageBody.put(KEY_SESSION_ID, sessionId);
            requestParams.setMessage(wrappedMessageBody.toString());

            return requestParams;
        } catch (JSONException e) {
            // Parse failures surface as IOException so callers handle one exception type.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Returns the connect request to the Leap server for connection verification.
     *
     * @param sessionId {@link String} uuid for the session
     * @return {@link RequestParams} for the connect request.
     */
    static RequestParams getConnectRequest(final String sessionId) throws IOException {
        try {
            final JSONObject clientMsgBody = new JSONObject();
            clientMsgBody.put(KEY_SESSION_ID, sessionId);
            clientMsgBody.put(KEY_MESSAGE_TYPE, VALUE_CONNECT);
            final RequestParams requestParams = new RequestParams();
            requestParams.setMessage(clientMsgBody.toString());
            return requestParams;
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Return the connection status parsed from JSON string response.
     *
     * @param connectResponse response from the Leap server.
     * @throws IOException if response is not in expected format.
     */
    static ConnectionErrorEnum verifyConnectionResponse(final ClientResponse connectResponse) throws IOException {
        // Unknown is the fallback for any reply that is neither "connected" nor a refusal carrying
        // "503 ServiceUnavailable".
        ConnectionErrorEnum connectionError = ConnectionErrorEnum.Unknown;

        try {
            final JSONObject connectResponseObject = new JSONObject(connectResponse.getResponse());

            final String connectStatus = connectResponseObject.getString(KEY_MESSAGE_TYPE);

            if (VALUE_CONNECTION_CONNECTED.equals(connectStatus)) {
                // Null means success; initConnection throws for any non-null value.
                connectionError = null;
            } else if (VALUE_CONNECTION_REFUSED.equals(connectStatus) && connectResponseObject.has(KEY_PAYLOAD)) {
                final JSONObject errorPayload = connectResponseObject.getJSONObject(KEY_PAYLOAD);
                // optString yields an empty string when StatusCode is missing, which falls through
                // to Unknown; a missing Header object throws and becomes an IOException.
                final String errorCode = errorPayload.getJSONObject(KEY_HEADER).optString(KEY_STATUS_CODE);
                if (VALUE_ERROR_SERVICE_UNAVAILABLE.equalsIgnoreCase(errorCode)) {
                    connectionError = ConnectionErrorEnum.Unavailable;
                }
            }
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }

        return connectionError;
    }

    @Override
    public void initConnection(final ConnectionParams connectionParams) throws Exception {
        mClient.initConnection(connectionParams);
        // A new session id per connection; it must be set before the verification thread reads it.
        mUUID = UUID.randomUUID().toString();

        // Wait for connect acknowledgement from leap server, up to the timeout, to verify connectivity
        SettableFuture<ConnectionErrorEnum> future = SettableFuture.create();
        // The send and blocking read run on their own thread so the caller can stop waiting after
        // CONNECT_ACKNOWLEDGEMENT_TIMEOUT.
        Thread thread = new Thread(() -> {
            try {
                mClient.sendRequest(getConnectRequest(mUUID));
                future.set(verifyConnectionResponse(mClient.getResponse()));
            } catch (IOException e) {
                LutLog.e(LOGGER_TAG, "Got Exception while verifying connectivity.", e);
                // Send or parse failures are reported as Unavailable, not rethrown, so the waiting
                // caller gets a result.
                future.set(ConnectionErrorEnum.Unavailable);
            }
        });
        thread.start();
        // Throws TimeoutException after 3000 ms; the interrupt below still runs in that case.
        final ConnectionErrorEnum connectionStatus;
        try {
            connectionStatus = future.get(CONNECT_ACKNOWLEDGEMENT_TIMEOUT, TimeUnit.MILLISECONDS);
        } finally {
            // Stop the verification thread once the result is in or the wait has ended
            thread.interrupt();
        }

        if (connectionStatus != null) {
            LutLog.i(LOGGER_TAG, "Failed to verify connection.");
            throw new ConnectionException(connectionStatus, "Failed to verify connection.");
        }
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
    public boolean sendRequest(final RequestParams request) throws IOException {
        // Every outgoing message is wrapped with the current session id; unwrapped messages would
        // not match the connect protocol.
        return mClient.sendRequest(getWrappedMessageBody(request, mUUID));
    }

    @Override
    public boolean sendRequest(final RequestParams request, final
    int maxRetryCount) throws IOException {
        return mClient.sendRequest(getWrappedMessageBody(request, mUUID), maxRetryCount);
    }

    @Override
    public ClientType getType() {
        return mClient.getType();
    }

    @Override
    public ClientResponse getResponse() throws IOException {
        // Incoming messages are expected to be wrapped; only the payload value is passed on,
        // replacing the raw response text.
        final ClientResponse clientResponse = mClient.getResponse();

        try {
            final JSONObject responseJSON = new JSONObject(clientResponse.getResponse());
            // get throws when "payload" is absent, which becomes an IOException.
            final String responseData = responseJSON.get(KEY_PAYLOAD).toString();
            clientResponse.setResponse(responseData);
            return clientResponse;
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }

}
