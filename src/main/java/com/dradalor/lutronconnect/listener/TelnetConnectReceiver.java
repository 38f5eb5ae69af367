package com.dradalor.lutronconnect.listener;

/**
 * This interface needs to be implemented by classes that need to listen to telnet connections.
 */
public interface TelnetConnectReceiver {
    /**
     * This method will be used to telnet connected on network.
     */
    void telnetConnected();
}
