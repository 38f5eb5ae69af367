package com.dradalor.networkclient.clients;

import com.dradalor.logginglib.LutLog;
import com.dradalor.networkclient.clients.connectionparams.ConnectionParams;
import com.dradalor.networkclient.clients.requestparams.RequestParams;
import com.dradalor.networkclient.clients.response.ClientResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class allows one to connect a group of AbstractBaseClients and
 * have it use a single AbstractBaseClient exposing connection/disconnection and request/response.
 * <p>
 * Usage:
 * FastestClient client = new FastestClient();
 * client.addClient(addr1, params1);
 * client.addClient(addr2, params2);
 * client.addClient(addr3, params3);
 * ...
 * client.initConnection(params); // will connect to the fastest address
 */

public class FastestClient implements AbstractBaseClient {

    private static final String LOGGER_TAG = "FastestClient";

    /**
     * the current client which should be the fastest client that
     * successfully connected
     */
    private AbstractBaseClient mFastestUnderlyingClient = new UnusableClient();

    /**
     * clients/ConnectionParams as Map before initConnection, so they can be used to create
     * the client inside initConnection
     */
    private Map<AbstractBaseClient, ConnectionParams> mClientParamMapping;

    /**
     * Constructor for FastestClient. Will initialize the mClientParamMapping
     */
    public FastestClient() {
        mClientParamMapping = new HashMap<>();
    }

    /**
     * Adds a client / connection params pair from which the best option will eventually
     * be chosen and used. Pairs must be added before initConnection is called.
     *
     * @param addClient            client to be added
     * @param connectionParams connectionParams for the client provided
     */
    public synchronized void addClient(AbstractBaseClient addClient, ConnectionParams connectionParams) {
        mClientParamMapping.put(addClient,
            connectionParams);
    }

    /**
     * For each client that was added, attempts to connect to them in a thread, and the first
     * to successfully connect will be used for future requests/disconnections.
     *
     * @param connectionParams not used, each client connects with its own params.
     * @throws ConnectionException if the connection was refused.
     * @throws Exception if no client could connect and none failed with a ConnectionException.
     */
    @Override
    public synchronized void initConnection(final ConnectionParams connectionParams) throws ConnectionException,
                Exception {
        LutLog.i(LOGGER_TAG, "Init connection called.");
        if (mClientParamMapping.isEmpty()) {
            throw new IllegalStateException(
                        "initConnection was called on FastestClient when no clients had been added.");
        }

        // One callable per added client, so the pool below is sized to the number of clients.
        List<Callable<AbstractBaseClient>> callableList = new ArrayList<>(mClientParamMapping.size());
        // bag to collect initConnection() exceptions
        final List<Exception> initConnectionExceptions = Collections.synchronizedList(
            new ArrayList<Exception>());

        // Set by the first client to connect after it finishes initConnection; later finishers
        // lose the race.
        final AtomicBoolean first = new AtomicBoolean(false);

        for (final Map.Entry<AbstractBaseClient, ConnectionParams> clientParamPair
                    : mClientParamMapping.entrySet()) {
            callableList.add(new Callable<AbstractBaseClient>() {
                @Override
                public AbstractBaseClient call() throws Exception {
                    try {
                        // A failure is recorded before rethrowing, so the caller can choose which
                        // failure to report if every client fails.
                        clientParamPair.getKey().initConnection(clientParamPair.getValue());
                    } catch (Exception e) {
                        initConnectionExceptions.add(e);
                        throw e;
                    }

                    // Only one client can win; each loser disconnects itself so no connection is
                    // left open beside the chosen one.
                    if (first.compareAndSet(false, true)) {
                        return clientParamPair.getKey();
                    } else {
                        clientParamPair.getKey().disconnect();
                        // This exception is not added to initConnectionExceptions, so a slow but
                        // successful client never becomes the reported error.
                        throw new Exception("Client connected successfully, but was too slow, so we took care of him, mwuhahaha");
                    }
                }
            });
        }

        // One thread per client lets every attempt run at once; the size is at least 1 because an
        // empty map was rejected above.
        ExecutorService executorService = Executors.newFixedThreadPool(callableList.size());
        try {
            // invokeAny returns the first callable that completes normally and cancels the rest;
            // it throws ExecutionException only when every callable threw.
            AbstractBaseClient client = executorService.invokeAny(callableList);
            mFastestUnderlyingClient = client;
        } catch (ExecutionException e) {
            if (!initConnectionExceptions.isEmpty()) {
                // The real connect failures take precedence over the ExecutionException wrapper
                // that invokeAny throws.
                throw getHighestPriorityExceptionFromList(initConnectionExceptions);
            }
            throw e;
        } finally {
            // shutdown lets running attempts finish but accepts no new tasks, so pool threads do
            // not outlive this call.
            executorService.shutdown();
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void disconnect() {
        mFastestUnderlyingClient.disconnect();
    }

    /** {@inheritDoc} */
    @Override
    public synchronized boolean isConnected() {
        return mFastestUnderlyingClient.isConnected();
    }

    /** {@inheritDoc} */
    @Override
    public boolean sendRequest(RequestParams requestParams) throws IOException {
        // Not synchronized, so it reads whichever underlying client was set last; before a
        // successful initConnection it delegates to UnusableClient.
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

    /**
     * Returns the first ConnectionException in list order, else the first exception recorded. With
     * [IOException, ConnectionException] the ConnectionException is returned. The list must not be
     * empty.
     */
    private Exception getHighestPriorityExceptionFromList(List<Exception> exceptions) {
        Exception highestPriorityException = exceptions.get(0);
        // need to get highest priority exception according to class
        for (Exception exception : exceptions) {
            if (exception instanceof ConnectionException) {
                highestPriorityException = exception;
                break; // highest priority exception was found, no need to continue loop
            }
        }
        return highestPriorityException;
    }

}
