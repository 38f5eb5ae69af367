/*
 * Adds a port number to the URL and timeout settings.
 */
package com.dradalor.networkclient.clients.connectionparams;

public class SocketConnectionParam extends ConnectionParams {

    /**
     * Stays 0 until setPort is called.
     */
    private int mPort;

    public int getPort() {
        return mPort;
    }

    public void setPort(final int port) {
        mPort = port;
    }
}
