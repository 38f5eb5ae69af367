package com.dradalor.networkclient.clients;

/**
 * This enum holds the error codes that can be returned from the connection.
 */
public enum ConnectionErrorEnum {
    /** Well something went wrong. */
    Unknown,

    /** The connection could not be completed. This is a recovering error. */
    Unavailable,

    /** The authorization to connect was denied. This is a not recovering error. */
    Unauthorized
}
