/*
 * Turns an asynchronous LEAP request into a blocking call. sendCommand() registers the response
 * listener on the EventBus, sends the command through LEAPCommHandler and waits up to
 * LEAP_COMMAND_TIMEOUT on a one-shot latch. The listener forwards responses and exception events
 * to this object, which stores them and releases the latch. On timeout or interruption,
 * LeapReconnectManager decides whether to reconnect and resend, and otherwise a
 * LeapTimeOutException is thrown. The constructor points the listener at this command, so a shared
 * listener reports to the command built last.
 */
package com.dradalor.lutronconnect.communication.leap;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.lhcexceptions.LEAPResponseException;
import com.dradalor.lutronconnect.common.lhcexceptions.LeapTimeOutException;
import com.dradalor.lutronconnect.common.parser.ParserObjectFactory;
import com.dradalor.lutronconnect.manager.GeneralLEAPCommunicationManager;
import com.dradalor.lutronconnect.manager.LEAPCommHandler;
import com.dradalor.lutronconnect.manager.LeapReconnectManager;
import com.dradalor.lutronconnect.model.LeapExceptionDetailModel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LEAPSynchronousCommand<Response> implements GeneralLEAPCommunicationManager.OnLEAPResponseReceiver<Response> {

	private static final String LOGGER_TAG = LEAPSynchronousCommand.class.getSimpleName();

    private final LeapRequestResponseModel mCommand;
    private final LEAPCommHandler mLEAPCommHandler;
	private final BaseLEAPResponseListener mLEAPResponseReceiver;

    /**
     * Written by onResponseReceived on the delivering thread and returned after the latch opens or
     * the wait ends.
     */
    private Response mResult;
    private LeapExceptionDetailModel mLEAPException;

	/**
	 * Recreated per send with a count of 1, so the first response or matching exception releases
	 * the waiting thread.
	 */
	private CountDownLatch mLatch;

	public LEAPSynchronousCommand(LEAPCommHandler leapCommHandler, LeapRequestResponseModel command, BaseLEAPResponseListener<Response> leapResponseReceiver)
	{
		mLEAPCommHandler = leapCommHandler;
		mCommand = command;
		mLEAPResponseReceiver = leapResponseReceiver;
		leapResponseReceiver.setLEAPResponseReceiver(this);
	}

	public Response sendCommand() throws LeapTimeOutException, LEAPResponseException {
		// Registered before sending so a fast reply is not missed, and the sticky exception
		// subscriber also receives any exception event already posted as sticky.
		GeneralHelper.registerEventBus(this.mLEAPResponseReceiver);
		boolean success = false;
		mLatch = new CountDownLatch(1);
		mLEAPException = null;
		mLEAPCommHandler.sendCommand(mCommand);

		try {
			// Returns false if 10000 ms pass without countDown(), which takes the reconnection
			// path below.
			success = mLatch.await(LEAP_COMMAND_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// On interruption the listener is unregistered and reconnection is tried, and the
			// finally block restores the interrupt flag even when reconnection throws.
			GeneralHelper.unregisterEventBus(mLEAPResponseReceiver);

			try {
				//In case Thread has been interrupted, we will reconnect Leap
				attemptReconnectionIfEligible();
			} finally {
				Thread.currentThread().interrupt();
			}
			return mResult;
		}

		GeneralHelper.unregisterEventBus(mLEAPResponseReceiver);
		if (success) {
			// A latch released by a matching exception becomes a LEAPResponseException carrying
			// the exception model.
			if (mLEAPException != null) {
				throw new LEAPResponseException(mLEAPException);
			}
			AppLog.i(LOGGER_TAG, "Successfully got result of LEAP synchronous command");
			// Only a successful response resets the reconnect attempt counter.
			LeapReconnectManager.getInstance().resetAttemptCounter();
		} else {
			try {
				AppLog.i(LOGGER_TAG, "Did not get successful response from LEAP synchronous command for " +
						ParserObjectFactory.getJsonParser().convertTextToJsonString(mCommand));
			} catch (JsonProcessingException e) {
				AppLog.e(LOGGER_TAG, e.getMessage(), e);
			}
			attemptReconnectionIfEligible();
		}
		return mResult;
	}

	/**
	 * Reconnection is gated by shouldReconnectLeap(). After a successful reconnect, sendCommand()
	 * runs again on this object with a fresh latch, so its result lands in mResult for the outer
	 * call. This can repeat until the manager refuses, and the call then throws
	 * LeapTimeOutException.
	 */
	private void attemptReconnectionIfEligible() throws LeapTimeOutException, LEAPResponseException {
		if(LeapReconnectManager.getInstance().shouldReconnectLeap()){
			AppLog.i(LOGGER_TAG, "Eligible to create reconnection.");

			boolean reconnectionSuccess = LeapReconnectManager.getInstance().reconnectLeap();
			if(reconnectionSuccess){
				AppLog.i(LOGGER_TAG, "Leap reconnected");
				sendCommand();
			} else {
				AppLog.e(LOGGER_TAG, "Unable to create Leap connection in allowed attempt.");
				throw new LeapTimeOutException("Unable to create Leap connection in allowed attempt.");
			}
		} else {
			AppLog.e(LOGGER_TAG, "Unable to create Leap connection in max. attempts.");
			throw new LeapTimeOutException("Unable to create Leap connection in max. attempts.");
		}
	}

	@Override
	public void onResponseReceived(Response response) {
		AppLog.i(LOGGER_TAG, "Received response, Response Class: " + response.getClass().getSimpleName() + ", Request Type: " + mCommand.getCommuniqueType());
		// Removes the sticky copy so a later registered subscriber does not get this response
		// again.
		EventBus.getDefault().removeStickyEvent(response);
		mResult = response;
		mLatch.countDown();
	}

	@Override
	public void onExceptionReceived(LeapExceptionDetailModel exception) {

		String url = null;
		if(mCommand.getHeader()!= null) {
			url = mCommand.getHeader().getUrl();
		}

		//Check if received exception belongs to same request
		if( url != null && url.equals(exception.getUrl())){
			AppLog.i(LOGGER_TAG, "Received Exception, Response url: " + exception.getUrl() + ", Request Type: " + mCommand.getCommuniqueType());
			EventBus.getDefault().removeStickyEvent(exception);
			mLEAPException = exception;
			mLatch.countDown();
		}

	}

	/**
	 * Base for per-command listeners. Subclasses call responseReceived, and exception events
	 * arrive through the sticky subscriber. With no receiver set, both paths only log.
	 */
	public static abstract class BaseLEAPResponseListener<Response> {

		private GeneralLEAPCommunicationManager.OnLEAPResponseReceiver<Response> mOnLEAPResponseReceiver;
		
		public void setLEAPResponseReceiver(GeneralLEAPCommunicationManager.OnLEAPResponseReceiver<Response> LEAPResponseReceiver)
		{
			mOnLEAPResponseReceiver = LEAPResponseReceiver;
		}
		
		protected void responseReceived(Response response)
        {
            if(mOnLEAPResponseReceiver != null)
            {
                mOnLEAPResponseReceiver.onResponseReceived(response);
            }
            else
            {
                AppLog.e(LOGGER_TAG, "Response Received, but OnLEAPResponseReceiver is not set");
            }
        }

        @Subscribe(sticky = true)
		public void onEventBackgroundThread(LeapExceptionDetailModel leapException)
		{
			if(mOnLEAPResponseReceiver != null)
            {
				mOnLEAPResponseReceiver.onExceptionReceived(leapException);
            }
            else
            {
                AppLog.e(LOGGER_TAG, "Exception Received, but OnLEAPResponseReceiver is not set");
            }
		}
	}

    /**
     * Bounds each wait in sendCommand() to 10 seconds.
     */
    private static final int LEAP_COMMAND_TIMEOUT = 10000; // milliseconds
}
