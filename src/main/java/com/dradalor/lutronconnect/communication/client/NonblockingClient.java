package com.dradalor.lutronconnect.communication.client;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.listener.TelnetDataReceiver;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The wrapper for a blocking client that enables asynchronous communication
 * using two queues to store the requests and responses and two thread to
 * transfer messages between the queues and the wrapped client.
 */
public class NonblockingClient extends AbstractBaseClient {
    private AbstractBaseClient mClient;
    private final LinkedBlockingQueue<String> mRequestQueue = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<String> mResponseQueue = new LinkedBlockingQueue<>();
    private final Thread mRequestThread;
    private final Thread mResponseThread;
    private static final String LOGGER_TAG = NonblockingClient.class.getSimpleName();
    // Marks the end of the response stream so that waiting readers are released.
    private static final String END_OF_STREAM = new String();

    /**
     * Init a wrapper client using given client.
     *
     * @param client The wrapped client. It must be in the connected state.
     */
    public NonblockingClient(final AbstractBaseClient client) {
        // Thread names are crossed over: mRequestThread fills the response queue and
        // mResponseThread drains the request queue.
        mRequestThread = new Thread(this::transferFromClientIntoQueue);
        mResponseThread = new Thread(this::transferFromQueueToClient);
        // The client is set before the threads start, so the pumps never see a null client.
        mClient = client;
        mRequestThread.start();
        mResponseThread.start();
    }

    @Override
    public void addTelnetDataReceiver(final TelnetDataReceiver t) {
    }

    @Override
    public void removeTelnetDataReceiver(final TelnetDataReceiver t) {
    }

    @Override
    public void initConnection(final String deviceIp) throws Exception {
        // have to be stub and initialized already
    }

    @Override
    public void loginToSystem() throws IOException {
        // have to be stub and initialized already
    }

    @Override
    public boolean sendCommand(final String command) {
        try {
            // The queue is unbounded, so this returns true without waiting for the message to
            // actually be sent, as long as the pump that sends it is still running.
            mRequestQueue.put(command);
            return mResponseThread.isAlive();
        } catch (InterruptedException iex) {
            Thread.currentThread().interrupt();
        }
        return false;
    }

    public boolean sendCommand(final String message, final long timeout, final TimeUnit unit) {
        boolean result = false;
        try {
            // Returns false if there was no room in time, on interrupt, or once the pump has stopped.
            result = mRequestQueue.offer(message, timeout, unit) && mResponseThread.isAlive();
        } catch (InterruptedException iex) {
            Thread.currentThread().interrupt();
        }
        return result;
    }

    @Override
    public String readResponse() throws IOException {
        try {
            final String response = mResponseQueue.take();
            if (response == END_OF_STREAM) {
                mResponseQueue.offer(END_OF_STREAM);
                return null;
            }
            return response;
        } catch (InterruptedException iex) {
            Thread.currentThread().interrupt();
            throw new IOException(iex);
        }
    }

    public String readResponse(final long timeout, final TimeUnit unit) throws IOException {
        try {
            // Returns null when nothing arrives within the timeout or the stream has ended.
            final String response = mResponseQueue.poll(timeout, unit);
            if (response == END_OF_STREAM) {
                mResponseQueue.offer(END_OF_STREAM);
                return null;
            }
            return response;
        } catch (InterruptedException iex) {
            Thread.currentThread().interrupt();
            throw new IOException(iex);
        }
    }

    @Override
    public void disconnect() {
        // Interrupting only ends threads waiting on a queue; a reader blocked in the wrapped
        // client ends when disconnect closes it.
        mResponseThread.interrupt();
        mRequestThread.interrupt();
        mClient.disconnect();
    }

    @Override
    public boolean isConnected() {
        return mClient.isConnected();
    }

    private void transferFromClientIntoQueue() {
        try {
            String response;
            // A null response means end of stream and stops the pump.
            while ((response = mClient.readResponse()) != null) {
                mResponseQueue.put(response);
            }
        } catch (final IOException ex) {
            AppLog.e(LOGGER_TAG, "Unable to read response from client", ex);
        } catch (InterruptedException iex) {
            AppLog.e(LOGGER_TAG, "transferFromClientIntoQueue is interrupted", iex);
            Thread.currentThread().interrupt();
        } finally {
            mResponseQueue.offer(END_OF_STREAM);
        }
    }

    private void transferFromQueueToClient() {
        try {
            while (true) {
                final String request = mRequestQueue.take();
                // The first failed send stops the pump; later queued requests are never sent.
                if (!mClient.sendCommand(request)) {
                    break;
                }
            }
        } catch (final IOException | InterruptedException ex) {
            AppLog.e(LOGGER_TAG, "transferFromQueueToClient is interrupted", ex);
            Thread.currentThread().interrupt();
        }
    }
}
