package com.dradalor.lutronconnect.manager.status;

import com.dradalor.leaplib.leapmodel.LeapZoneStatusModelList;
import com.dradalor.leaplib.requestcreator.BaseRequestCreator;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.lhcexceptions.LEAPResponseException;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.LeapExceptionDetailModel;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;
import java.util.concurrent.Semaphore;

import org.greenrobot.eventbus.Subscribe;

/**
 * Blocks a task thread until the event bus delivers either the zone status list or an error for
 * the zone status url, then returns the list or throws the error.
 */
public class ZoneStatusSubscribeCallable implements TimedCallable<LeapZoneStatusModelList> {

	/**
	 * Starts with no permits, so call() waits until one of the two subscribers releases it.
	 */
	private final Semaphore sem = new Semaphore(0);
	private LeapZoneStatusModelList result = null;
	private LEAPResponseException mLeapException = null;

	ZoneStatusSubscribeCallable() {
	}

	@Override
	public void setParams(List paramList) {
		//not used
	}

	@Override
	public LeapZoneStatusModelList call() throws Exception {
		// Registered before the request is sent, so a reply that comes back quickly is not missed.
		GeneralHelper.registerEventBus(this);
		try {
			AppLog.d("StatusDebug.", "sending zone status request");
			TelnetManager.getInstance().sendLeapCommands(BaseRequestCreator.getBaseSubscribeRequest("/zone/status"));
			// released by either the status list or an error for the zone status url
			sem.acquire();
		} finally {
			// Unregistered before the result is read, also on a timeout or failed send, so later
			// zone status broadcasts no longer reach this instance.
			GeneralHelper.unregisterEventBus(this);
		}
		// An error wins over a list, so the caller sees the exception rather than a stale or null
		// result.
		if (mLeapException != null){
			throw mLeapException;
		}
		return result;
	}

	@Subscribe()
	public void onEventBackgroundThread(LeapZoneStatusModelList list) {
		AppLog.d("StatusDebug.", "received zone statuses " + list.size());
		result = list;
		sem.release();
	}

	@Override
	public int getTimeout() {
		// Thirty seconds, given in milliseconds.
		return  30000;  //msec
	}

	@Subscribe()
	public void onEventBackgroundThread(LeapExceptionDetailModel errorModel) {
		// Errors for other urls are ignored, so they neither wake call() nor set the exception.
		if (errorModel.getUrl().equals("/zone/status")) {
			mLeapException = new LEAPResponseException(errorModel);
			sem.release();
		}
	}

}
