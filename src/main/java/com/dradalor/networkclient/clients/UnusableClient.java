/*
 * Client that refuses all use: connecting, sending and reading each throw an IOException with one
 * fixed message, while disconnect does nothing, isConnected is always false and the type reports
 * MIXED.
 */
package com.dradalor.networkclient.clients;

import com.dradalor.networkclient.clients.connectionparams.ConnectionParams;
import com.dradalor.networkclient.clients.requestparams.RequestParams;
import com.dradalor.networkclient.clients.response.ClientResponse;

import java.io.IOException;

public class UnusableClient implements AbstractBaseClient {

    private static final String EXCEPTION_MESSAGE = "You tried to use a no op client silly.";

    @Override
    public void initConnection(ConnectionParams connectionParams) throws ConnectionException, Exception {
        // Failing here stops a caller before any send or read is attempted.
        throw new IOException(EXCEPTION_MESSAGE);
    }

    /**
     * There is nothing to release, so callers can disconnect it without an exception.
     */
    @Override
    public void disconnect() {

    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean sendRequest(RequestParams requestParams) throws IOException {
        throw new IOException(EXCEPTION_MESSAGE);
    }

    @Override
    public boolean sendRequest(RequestParams requestParams, int numberOfRetries) throws IOException {
        throw new IOException(EXCEPTION_MESSAGE);
    }

    @Override
    public ClientType getType() {
        return ClientType.MIXED;
    }

    @Override
    public ClientResponse getResponse() throws IOException {
        throw new IOException(EXCEPTION_MESSAGE);
    }
}
