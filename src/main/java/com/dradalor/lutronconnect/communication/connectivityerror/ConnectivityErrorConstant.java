package com.dradalor.lutronconnect.communication.connectivityerror;

/**
 * Marks the classes that map bridge responses and connection state to a
 * {@link ConnectivityErrorEnum}.
 */
public interface ConnectivityErrorConstant {
}
