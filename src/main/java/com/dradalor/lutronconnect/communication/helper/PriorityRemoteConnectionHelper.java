/*
 * Picks one connected remote client from priority groups. It races the clients within a group in
 * parallel and moves to the next group only when none of them connects. getFastestClient walks the
 * SparseArray in ascending key order and gives each group its own thread pool. It uses invokeAny
 * to take the first client whose setParams, initConnection and loginToSystem all succeed. Failures
 * from every group collect in one synchronized list, and getHighestPriorityExceptionFromList
 * chooses which one to rethrow when nothing connected.
 */
package com.dradalor.lutronconnect.communication.helper;

import android.util.Pair;
import android.util.SparseArray;

import com.dradalor.crashreportinglib.CrashReportingManager;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.communication.client.BaseDualConnectionClient;
import com.dradalor.lutronconnect.communication.client.MQTTClientWrapper;
import com.dradalor.lutronconnect.communication.client.RemoteConnection;
import com.dradalor.lutronconnect.communication.model.DualMQTTConnectionParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.MqttException;

public class PriorityRemoteConnectionHelper {

    private static final String LOGGER_TAG = PriorityRemoteConnectionHelper.class.getSimpleName();

    /**
     * Connect to the correct REMOTE MQTTConnectionParams based on priority and speed
     */
    public static BaseDualConnectionClient getFastestClient(final SparseArray<List<Pair<BaseDualConnectionClient, DualMQTTConnectionParams>>> clients) throws Exception {
        BaseDualConnectionClient connectedClient = null;
        //create a thread safe list for errors
        final List<Exception> exceptions = Collections.synchronizedList(new ArrayList<>());
        //Create connection task based on priority
        for (int i = 0; i < clients.size(); i++) {
            // keyAt(i) yields keys in ascending order, so the smallest priority number is tried
            // first; for groups {1:[a,b], 2:[c]}, a and b race and c runs only if neither
            // connects.
            final List<Pair<BaseDualConnectionClient, DualMQTTConnectionParams>> clientParamPairs = clients.get(clients.keyAt(i));
            //Create tasks for each connectionParam
            final int clientCount = clientParamPairs.size();
            final List<Callable<BaseDualConnectionClient>> remoteConnectionCallables = new ArrayList<>(clientCount);
            // One thread per pair lets the whole group connect at once; the group must be
            // non-empty, because newFixedThreadPool rejects a size of zero.
            final ExecutorService connectionExecutor = Executors.newFixedThreadPool(clientCount);
            //create the callables using the pairs
            try {
                for (final Pair<BaseDualConnectionClient, DualMQTTConnectionParams> clientParamPair : clientParamPairs) {
                    remoteConnectionCallables.add(() -> {
                        final BaseDualConnectionClient client = clientParamPair.first;
                        final DualMQTTConnectionParams connectionParams = clientParamPair.second;
                        try {
                            // Params are handed to the concrete client type before any connection
                            // attempt.
                            if (client instanceof MQTTClientWrapper) {
                                ((MQTTClientWrapper) client).setParams(connectionParams);
                            } else if (client instanceof RemoteConnection) {
                                ((RemoteConnection) client).setParams(connectionParams);
                            }
                            // Only the LIP params' URL is used; the mapping gives both param sets
                            // the same host.
                            client.initConnection(connectionParams.getLipConnectionParams().getUrl());
                            client.loginToSystem();
                            return client;
                        } catch (final Exception e) {
                            AppLog.e(LOGGER_TAG, "remote connection failed: ", e);
                            CrashReportingManager.logHandledException(e);
                            exceptions.add(e);
                            //throwing this to facilitate cancellation event via Executor::invokeAny
                            //  so that a given execution group stops after the first success OR logs all failures
                            throw e;
                        }
                    });
                }
                //Return first successful
                try {
                    // invokeAny returns the first callable to finish without throwing and cancels
                    // the rest; if all of them fail it throws ExecutionException, which is logged
                    // here before the next group is tried.
                    connectedClient = connectionExecutor.invokeAny(remoteConnectionCallables);
                    // A returned client can still report not connected; the loop then goes on to
                    // the next group and keeps this client as the fallback result.
                    if (connectedClient.isConnected()) {
                        AppLog.i(LOGGER_TAG, "Stopping race, we found winner connection.");
                        break;
                    }
                } catch (final InterruptedException | ExecutionException e) {
                    AppLog.e(e);
                }
            } finally {
                // Runs on every exit from the group, including the break, and interrupts tasks
                // still in flight so no pool threads outlive their group.
                connectionExecutor.shutdownNow();
            }
        }
        // If nothing connected and no exception was recorded, as with an empty array, the method
        // returns null or the unconnected client instead of throwing.
        if ((connectedClient == null || !connectedClient.isConnected()) && !exceptions.isEmpty()) {
            //throw the exception with the highest priority
            throw getHighestPriorityExceptionFromList(exceptions);
        }

        return connectedClient;
    }

    /**
     * Returns the first MqttException from the list, or the first exception if there is none
     **/
    private static Exception getHighestPriorityExceptionFromList(final List<Exception> exceptions) {

        // List order is the order in which tasks failed across threads, so this picks the earliest
        // recorded MqttException and otherwise the earliest failure of any kind. The caller only
        // reaches this with a non-empty list, so get(0) exists.
        for (Exception remoteConnectionException : exceptions) {
            if (remoteConnectionException instanceof MqttException) {
                return remoteConnectionException;
            }
        }
        return exceptions.get(0);
    }
}
