package com.dradalor.networkclient.clients;

import com.google.common.util.concurrent.SettableFuture;
import com.dradalor.logginglib.LutLog;
import com.dradalor.networkclient.clients.connectionparams.ConnectionParams;
import com.dradalor.networkclient.clients.requestparams.RequestParams;
import com.dradalor.networkclient.clients.response.ClientResponse;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Wraps another client and checks its connectivity once when connecting, then again after each
 * quiet interval. Every response received restarts the interval, so a verifying request goes out
 * only when no response has arrived for that long.
 */
public class VerifyConnectivityClient implements AbstractBaseClient{

    private static final String LOGGER_TAG = VerifyConnectivityClient.class.getSimpleName();

    interface IVerificationScheduler {
        /**
         * Schedule the given runnable to run after a timeout duration
         * @param r The runnable to run
         */
        void schedule(Runnable r);

        /**
         * Cancel any pending verification
         */
        void cancelCurrentVerification();
    }

    /**
     * This interface is for creating the verification request and checking the response
     * received from the client
     */
    public interface IConnectivityVerifier {
        /**
         * Called when a verification is due, to build the request sent through the client
         * @return The request to send to the client to verify the connection
         */
        RequestParams getVerifyingRequest() throws IOException;

        /**
         * Called once the client has created a connection that can verify connectivity
         * @param client The client which has started a connection
         * @return null if connection is verified, or the Enumeration of the error if the connection can't be verified
         */
        ConnectionErrorEnum verifyConnectivity(final AbstractBaseClient client);

        /**
         * Called once the verifying request has completed
         * @param response The response received from the client after the verifying request
         * @return null if connection is verified, or the Enumeration of the error if the connection can't be verified
         */
        ConnectionErrorEnum verifyResponse(final ClientResponse response) throws IOException;
    }

    /**
     * Runs the verification on a Timer after a fixed interval
     */
    private class DefaultVerificationScheduler implements IVerificationScheduler {

        private Timer mTimeoutTimer;
        private TimerTask mTimerTask = null;
        private final int mVerificationIntervalMillis;

        /**
         * Basic constructor that schedules the timeout on a background non-UI thread.
         * @param timeoutIntervalMillis The amount of time to wait between trying to verify the connection
         */
        DefaultVerificationScheduler(final int timeoutIntervalMillis) {
            // Timer.schedule rejects a negative delay, and a zero delay would verify on every
            // response.
            if (timeoutIntervalMillis <= 0) {
                throw new IllegalStateException("Timeout interval must be positive");
            }
            mVerificationIntervalMillis = timeoutIntervalMillis;
            mTimeoutTimer = new Timer();
        }

        @Override
        public synchronized void schedule(final Runnable r) {
            if (mTimeoutTimer == null) {
                mTimeoutTimer = new Timer();
            }
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    r.run();
                }
            };
            // One Timer is reused for every schedule call until stopped. Cancelling a TimerTask
            // stops only that task, so the timer can keep accepting new tasks.
            mTimeoutTimer.schedule(mTimerTask,mVerificationIntervalMillis);
        }

        @Override
        public synchronized void cancelCurrentVerification() {
            if(mTimerTask!=null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
        }

        synchronized void stop() {
            cancelCurrentVerification();
            if (mTimeoutTimer != null) {
                mTimeoutTimer.cancel();
                mTimeoutTimer = null;
            }
        }

    }

    private final AbstractBaseClient mUnderlyingClient;
    private final IConnectivityVerifier mConnectivityVerifier;
    /**
     * Future completed by getResponse while a verification request is pending
     */
    private volatile SettableFuture<ClientResponse> mVerificationResponse = null;
    private IVerificationScheduler mVerificationScheduler;

    /**
     * @param client The client to use for connecting
     * @param timeoutInterval The interval on which to verify the connectivity.  Must be positive,
     *                        else defaults to no verification.
     */
    public VerifyConnectivityClient(final AbstractBaseClient client,
                             final IConnectivityVerifier connectivityVerifier,
                             final int timeoutInterval) {
        mUnderlyingClient = client;
        mConnectivityVerifier = connectivityVerifier;
        // A zero or negative interval gives a scheduler that does nothing, so only the check made
        // at connect time takes place.
        if(timeoutInterval>0) {
            mVerificationScheduler = new DefaultVerificationScheduler(timeoutInterval);
        } else {
            mVerificationScheduler = new IVerificationScheduler() {
                @Override
                public void schedule(final Runnable r) {

                }

                @Override
                public void cancelCurrentVerification() {
                }
            };
        }
    }

    /**
     * This constructor does no periodic verification; connectivity is still verified when connecting
     */
    public VerifyConnectivityClient(final AbstractBaseClient client,
                             final IConnectivityVerifier connectivityVerifier) {
        this(client,connectivityVerifier,-1);
    }

    @Override
    public void initConnection(ConnectionParams connectionParams) throws Exception {
        mUnderlyingClient.initConnection(connectionParams);
        // Verification runs only after the underlying connection is set up. On failure the client
        // is disconnected before the error is thrown, so a half-verified connection is not left
        // open.
        final ConnectionErrorEnum possibleErrorEnum = mConnectivityVerifier.verifyConnectivity(mUnderlyingClient);
        if(possibleErrorEnum!=null) {
            final ConnectionException verificationError = new ConnectionException(possibleErrorEnum, "Verification of client connectivty failed");
            LutLog.e(LOGGER_TAG, "Connection verification failed, timing out and disconnecting", verificationError);
            mUnderlyingClient.disconnect();
            throw verificationError;
        } else {
            rescheduleVerification();
        }
    }

    @Override
    public void disconnect() {
        // Cancelled before disconnecting, so a pending check does not fire against a closed
        // connection.
        mVerificationScheduler.cancelCurrentVerification();
        if (mVerificationScheduler instanceof DefaultVerificationScheduler) {
            ((DefaultVerificationScheduler) mVerificationScheduler).stop();
        }
        mUnderlyingClient.disconnect();
    }

    @Override
    public boolean isConnected(){
        return mUnderlyingClient.isConnected();
    }

    @Override
    public boolean sendRequest(RequestParams httpRequestParams) throws IOException {
        return mUnderlyingClient.sendRequest(httpRequestParams);
    }

    @Override
    public boolean sendRequest(RequestParams httpRequestParams, int maxRetryCount) throws IOException {
        return mUnderlyingClient.sendRequest(httpRequestParams, maxRetryCount);
    }

    @Override
    public ClientType getType() {
        return mUnderlyingClient.getType();
    }

    @Override
    public ClientResponse getResponse() throws IOException {
        final ClientResponse response = mUnderlyingClient.getResponse();
        // Any response counts as proof of connectivity, so the next verification is pushed back a
        // full interval.
        rescheduleVerification();
        // Completes a pending verification with the first response that arrives, whichever request
        // it belongs to. The isDone check keeps later responses from trying to set the future a
        // second time.
        final SettableFuture<ClientResponse> pendingVerification = mVerificationResponse;
        if(pendingVerification!=null && !pendingVerification.isDone()) {
            pendingVerification.set(response);
        }
        return response;
    }

    /**
     * This is the behavior to run on the timeout
     * @throws ConnectionException If the verification fails
     */
    private void verifyConnection() throws ConnectionException {
        LutLog.i(LOGGER_TAG, "Verifying connection after timeout");
        try {
            final RequestParams verifyingRequest = mConnectivityVerifier.getVerifyingRequest();
            // The future is created before the verifying request is sent, so a response that
            // comes back quickly still reaches it.
            mVerificationResponse = SettableFuture.create();
            sendRequest(verifyingRequest);
            // This blocks the timer thread until getResponse sets the future or the request's own
            // timeout runs out. A timeout surfaces as a TimeoutException and is turned into a
            // ConnectionException below.
            final ConnectionErrorEnum verifyResponse = mConnectivityVerifier.verifyResponse(mVerificationResponse.get(verifyingRequest.getTimeout(), TimeUnit.MILLISECONDS));
            if(verifyResponse!=null) {
                throw new ConnectionException(verifyResponse,"Connection verification failed");
            } else {
                rescheduleVerification();
            }
        } catch (IOException | InterruptedException | ExecutionException | TimeoutException e) {
            LutLog.e(LOGGER_TAG, "Connection verification failed, timing out and disconnecting", e);
            throw new ConnectionException(ConnectionErrorEnum.Unknown, e);
        }
    }

    /**
     * Called after connecting, on each response and after a successful verification to restart the timeout
     */
    private synchronized void rescheduleVerification() {
        // The pending check is cancelled first so that at most one verification is ever scheduled
        // at a time.
        mVerificationScheduler.cancelCurrentVerification();
        // When a scheduled verification fails, it disconnects the underlying client directly.
        // Nothing is rethrown to the caller, because the check runs on the scheduler's thread.
        mVerificationScheduler.schedule(() -> {
            try{
                verifyConnection();
            } catch (ConnectionException e) {
                LutLog.e(LOGGER_TAG, "Connection verification failed", e);
                mUnderlyingClient.disconnect();
            }
        });
    }

    /**
     * Lets a different scheduler replace the Timer-based one. If it is replaced while a task is
     * pending, that task is not cancelled.
     */
    void setVerificationScheduler(final IVerificationScheduler verificationScheduler) {
        mVerificationScheduler = verificationScheduler;
    }
}
