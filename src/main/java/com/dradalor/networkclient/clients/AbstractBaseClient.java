package com.dradalor.networkclient.clients;

import com.dradalor.networkclient.clients.connectionparams.ConnectionParams;
import com.dradalor.networkclient.clients.requestparams.RequestParams;
import com.dradalor.networkclient.clients.response.ClientResponse;

import java.io.IOException;

/**
 * This is the interface class that represents set of functions that should be available to every type of client.
 */
public interface AbstractBaseClient {

    /** The default max try count */
    int DEFAULT_MAX_TRY_COUNT = 3;

    /**
     * This function is used for initializing the connection with the given connection parameters.
     * @param connectionParams Set of connection parameters that would be used for connection.
     * @throws ConnectionException The connection exception is thrown if the connection cannot be initialized.
     * @throws Exception Thrown if there is an error.
     */
    void initConnection(ConnectionParams connectionParams) throws ConnectionException, Exception;

    /**
     * This function is used for disconnecting the connection.
     */
    void disconnect();

    /**
     * This function is used for finding out if the connection is open or not.
     * @return True if connection is open otherwise false.
     */
    boolean isConnected();

    /**
     * This function is used for sending the request to the server.
     * @param requestParams Set of request parameters, that contains the actual request.
     * @return True if request is successfully sent otherwise false.
     * @throws IOException thrown if there was an error reading from (or writing to) the stream
     */
    boolean sendRequest(RequestParams requestParams) throws IOException;

    /**
     * This function is used for sending the request to the server with a given number of tries.
     *
     * @param requestParams Set of request parameters, that contains the actual request.
     * @param triesLeft The number of tries allowed for the request.
     * @return True if request is successfully sent otherwise false.
     * @throws IOException thrown if there was an error reading from (or writing to) the stream
     */
    boolean sendRequest(RequestParams requestParams, int triesLeft)
            throws IOException;

    /**
     * This function is used to expose type information.
     * @return the type of client this particular instance is
     */
    ClientType getType();

    /**
     * This function is used to return the response read from the stream.
     *
     * @return The response attached to the request
     */
    ClientResponse getResponse() throws IOException;
}
