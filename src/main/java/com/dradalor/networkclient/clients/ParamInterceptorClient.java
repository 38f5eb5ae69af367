/*
 * Decorator that lets a caller rewrite connection parameters before they reach another client;
 * only initConnection is changed, and every other call goes straight to the wrapped client.
 */
package com.dradalor.networkclient.clients;

import com.dradalor.networkclient.clients.connectionparams.ConnectionParams;
import com.dradalor.networkclient.clients.requestparams.RequestParams;
import com.dradalor.networkclient.clients.response.ClientResponse;

import java.io.IOException;

public class ParamInterceptorClient implements AbstractBaseClient {
    private final AbstractBaseClient mUnderlyingClient;
    private final IParamInterceptor mParamInterceptor;

    public ParamInterceptorClient(final AbstractBaseClient underlyingClient, final IParamInterceptor paramInterceptor) {
        mUnderlyingClient = underlyingClient;
        mParamInterceptor = paramInterceptor;
    }

    @Override
    public void initConnection(ConnectionParams connectionParams) throws ConnectionException, Exception {
        // If the interceptor throws, the wrapped client is never initialised and the exception
        // propagates unchanged.
        final ConnectionParams interceptedParams = mParamInterceptor.intercept(connectionParams);
        mUnderlyingClient.initConnection(interceptedParams);
    }

    @Override
    public void disconnect() {
        mUnderlyingClient.disconnect();
    }

    @Override
    public boolean isConnected() {
        return mUnderlyingClient.isConnected();
    }

    @Override
    public boolean sendRequest(RequestParams requestParams) throws IOException {
        return mUnderlyingClient.sendRequest(requestParams);
    }

    @Override
    public boolean sendRequest(RequestParams requestParams, int retryCount) throws IOException {
        return mUnderlyingClient.sendRequest(requestParams, retryCount);
    }

    @Override
    public ClientType getType() {
        return mUnderlyingClient.getType();
    }

    @Override
    public ClientResponse getResponse() throws IOException {
        return mUnderlyingClient.getResponse();
    }

    /**
     * Receives the caller's parameters and returns the ones to connect with, which may be a
     * different object or ConnectionParams subtype, as long as the wrapped client accepts it.
     */
    public interface IParamInterceptor {
        ConnectionParams intercept(final ConnectionParams connectionParams) throws Exception;
    }
}
