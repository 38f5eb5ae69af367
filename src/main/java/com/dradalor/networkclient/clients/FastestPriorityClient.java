package com.dradalor.networkclient.clients;

import com.dradalor.logginglib.LutLog;
import com.dradalor.networkclient.clients.connectionparams.ConnectionParams;
import com.dradalor.networkclient.clients.requestparams.RequestParams;
import com.dradalor.networkclient.clients.response.ClientResponse;
import com.dradalor.sharedutils.CommonUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * Defines the FastestClient that connects with the AbstractBaseClient with the highest priority to a client
 * that is connected in the fastest time.
 *
 * ex. The client uses
 * FastestPriorityClient client = new FastestPriorityClient();
 * client.addClients(priority0Map);
 * client.addClients(priority1Map);
 * client.addClients(priority2Map);
 * ...
 * client.initConnection(params);
 */

public class FastestPriorityClient implements AbstractBaseClient {

    private static final String LOGGER_TAG = "FastestPriorityClient";

    /**
     * the current client that is connected to one of the addresses in the
     * FastestClient stored in mPriorityQueue.
     */
    private AbstractBaseClient mFastestUnderlyingClient = new UnusableClient();

    /**
     * Queue of different client map objects that stores a list of
     * address AbstractBaseClients : ConnectionParamaters mapping each client that also can
     * be placed in a FastestClient object.
     */
    private Queue<Map<AbstractBaseClient, ConnectionParams>> mPriorityQueue;

    /**
     * Constructor for FastestPriorityClient. Will initialize the mPriorityQueue
     */
    public FastestPriorityClient() {
        mPriorityQueue = new LinkedList<>();
    }

    /**
     * Adds a list of client / connection params pair from which the best option will eventually
     * be chosen and used. Pairs must be added before initConnection is called. The clients and their
     * parameters are stored in the queue as a map object associated with each priority.
     *
     * @param priorityMap      map objects to be added
     */
    public synchronized void addClients(Map<AbstractBaseClient, ConnectionParams> priorityMap) {
        mPriorityQueue.offer(priorityMap);
    }

    /**
     * For each map set in mPriorityQueue, creates a FastestClient (see FastestClient implementation)
     * that attempts to connect to every client using a map.
     * @param connectionParams      connection parameters passed to each FastestClient
     * @throws Exception              returned if there was an exception thrown by initConnection on FastestClient
     */
    @Override
    public synchronized void initConnection(final ConnectionParams connectionParams) throws ConnectionException,
    Exception {
        LutLog.i(LOGGER_TAG, "Init connection called.");

        if (mPriorityQueue.isEmpty()) {
            throw new IllegalStateException(
                    "initConnection was called on FastestPriorityClient when no clients had been added.");
        }

        // A fresh FastestClient is built for each priority level, so levels share no connection
        // state.
        FastestClient client;
        Exception lastException = null;

        // The queue is iterated in insertion order without being drained, so the first map added
        // is tried first.
        for (Map<AbstractBaseClient,
                ConnectionParams> fastestMap: mPriorityQueue) {
            client = new FastestClient();

            // skip priorities without clients
            if (CommonUtils.isNullOrEmpty(fastestMap)) {
                continue;
            }
            for (Map.Entry<AbstractBaseClient,
                    ConnectionParams> fastestMapEntry : fastestMap.entrySet()) {
                // add client to fastest map
                client.addClient(fastestMapEntry.getKey(), fastestMapEntry.getValue());
            }
            try {
                // initconnection with the clients setup
                client.initConnection(connectionParams);
                // The first level with any client that connects wins; lower levels are never
                // tried.
                mFastestUnderlyingClient = client;
                // clear the map queue on client connect
                mPriorityQueue.clear();
                // Errors from earlier levels are dropped once a later level connects.
                lastException = null;
            } catch (Exception e) {
                // keep the first connection exception, otherwise the latest exception
                if (!(lastException instanceof ConnectionException)) {
                    lastException = e;
                }
                // try the next map client
                continue;
            }
            break;
        }
        if (lastException != null) {
            throw lastException;
        }
    }


    /** Disconnects the client connection. */
    @Override
    public synchronized void disconnect() {
        mFastestUnderlyingClient.disconnect();
    }

    /** @return True if the underlying client is connected. */
    @Override
    public synchronized boolean isConnected() {
        return mFastestUnderlyingClient.isConnected();
    }

    /**
     * Sends a request using the underlying client.
     * @param requestParams  Request parameters
     * @return Whether a request was able to be sent using the underlying client.
     * @throws IOException Throws an IOException.
     */
    @Override
    public boolean sendRequest(RequestParams requestParams) throws IOException {
        return mFastestUnderlyingClient.sendRequest(requestParams);
    }

    @Override
    public boolean sendRequest(RequestParams requestParams, int triesLeft) throws IOException {
        return mFastestUnderlyingClient.sendRequest(requestParams, triesLeft);
    }

    @Override
    public synchronized ClientType getType() {
        return mFastestUnderlyingClient.getType();
    }

    @Override
    public ClientResponse getResponse() throws IOException {
        return mFastestUnderlyingClient.getResponse();
    }
}
