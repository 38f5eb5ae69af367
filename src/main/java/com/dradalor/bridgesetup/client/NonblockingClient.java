/*
 * Wraps an already-initialized client and forwards every call to it, adding one timed read that
 * runs the blocking getResponse on a background thread. The caller waits up to the given timeout
 * and receives the response, null on timeout, or an IOException.
 */
package com.dradalor.bridgesetup.client;

import com.dradalor.networkclient.clients.AbstractBaseClient;
import com.dradalor.networkclient.clients.ClientType;
import com.dradalor.networkclient.clients.connectionparams.ConnectionParams;
import com.dradalor.networkclient.clients.requestparams.RequestParams;
import com.dradalor.networkclient.clients.response.ClientResponse;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class NonblockingClient implements AbstractBaseClient {
	private static final String TAG = NonblockingClient.class.getSimpleName();
	private final AbstractBaseClient mClient;
	/**
	 * Core size 0 with an unbounded queue means at most one worker runs queued reads one at a
	 * time, and that thread ends after a minute idle.
	 */
	private ExecutorService mExecutor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());

	public NonblockingClient(AbstractBaseClient client) {
		mClient = client;
	}

	@Override
	public void initConnection(ConnectionParams connParams) {
		// Initialization must happen on the wrapped client before it is passed to the constructor.
		throw new UnsupportedOperationException("DO NOT call it, call init on original client and then pass it to the constructor");
	}

	@Override
	public ClientType getType() {
		return mClient.getType();
	}

	@Override
	public boolean sendRequest(RequestParams reqParams, int retryCount) throws IOException {
		return mClient.sendRequest(reqParams, retryCount);
	}

	@Override
	public boolean sendRequest(RequestParams reqParams) throws IOException {
		return mClient.sendRequest(reqParams);
	}

	@Override
	public ClientResponse getResponse() throws IOException {
		return mClient.getResponse();
	}

	public ClientResponse getResponse(long timeout, TimeUnit unit) throws IOException {

		Future<ClientResponse> future = mExecutor.submit(new Callable<ClientResponse>() {
			@Override
			public ClientResponse call() throws Exception {
				return mClient.getResponse();
			}
		});

		try {
			return future.get(timeout, unit);
		} catch (ExecutionException e) {
			// The wrapped client's own failure is unwrapped so the IOException's cause is the real
			// error.
			throw new IOException(TAG + " experienced read issue.", e.getCause());
		} catch (TimeoutException e) {
			// No response within the timeout.
			return null;
		} catch (InterruptedException e) {
			// Restores the interrupt flag that was cleared when the exception was thrown, so
			// callers can still see it.
			Thread.currentThread().interrupt();
			throw new IOException(TAG + " read interrupted.", e);
		} finally {
			// Runs on every exit; it requests interruption of a read still in progress on the
			// worker and does nothing once the read has finished.
			future.cancel(true);
		}
	}

	@Override
	public void disconnect() {
		mClient.disconnect();
	}

	@Override
	public boolean isConnected() {
		return mClient.isConnected();
	}
}
