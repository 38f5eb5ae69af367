package com.dradalor.lutronconnect.listener;

import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;

/**
 * This interface needs to be implemented by classes that need to listen to telnet disconnections.
 */
public interface TelnetDisconnectReceiver {
    /**
     * This method will be used to telnet disconnected on network.
     * @param connectivityError error field value.
     */
    void telnetDisconnected(ConnectivityErrorEnum connectivityError);
}
