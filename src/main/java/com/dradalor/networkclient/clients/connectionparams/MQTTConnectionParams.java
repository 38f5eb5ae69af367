/*
 * Holds a client id, optional username, password, a response topic, a request topic and an
 * optional key store. The values are fixed at construction, while port, URL and timeout come from
 * the parent classes' setters.
 */
package com.dradalor.networkclient.clients.connectionparams;

import java.security.KeyStore;

public class MQTTConnectionParams extends SocketConnectionParam {

    private String mClientId;
    private String mUsername;
    private String mPassword;
    private String mResponseTopic;
    private String mRequestTopic;
    private KeyStore mSocketSecurityStore;

    /**
     * Credential form: the key store is left null.
     */
    public MQTTConnectionParams(String clientId, String username, String password, String responseTopic, String requestTopic) {
        this(clientId, username, password, responseTopic, requestTopic, null);
    }

    /**
     * Key store form: the username is left null, so the argument order differs from the other
     * constructor by dropping the username.
     */
    public MQTTConnectionParams(String clientId, String password, String responseTopic, String requestTopic, KeyStore socketSecurityStore) {
        this(clientId, null, password, responseTopic, requestTopic, socketSecurityStore);

    }

    /**
     * Both public constructors route through here, so each field is set exactly once.
     */
    private MQTTConnectionParams(String clientId, String username, String password, String responseTopic, String requestTopic, KeyStore socketSecurityStore) {
        this.mClientId = clientId;
        this.mUsername = username;
        this.mPassword = password;
        this.mResponseTopic = responseTopic;
        this.mRequestTopic = requestTopic;
        this.mSocketSecurityStore = socketSecurityStore;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getResponseTopic() {
        return mResponseTopic;
    }

    public String getRequestTopic() {
        return mRequestTopic;
    }

    public KeyStore getSocketSecurityStore() {
        return mSocketSecurityStore;
    }

}
