package com.dradalor.networkclient.clients;

/**
 * This class represents the types for client implementation.
 */
public enum ClientType {

    /**
     * Client using HTTPS
     */
    HTTPS,

    /**
     * Client using TCP
     */
    TCP,

    /**
     * Client using TLS
     */
    TLS,

    /**
     * Client using MQTT
     */
    MQTT,

    /**
     * Client using SSH
     */
    SSH,

    /**
     * A mixed type client, may be the fastest of several clients.
     */
    MIXED
}
