/*
 * Fetches every zone over LEAP and can narrow the result to one load type. call() registers on the
 * event bus, sends the bulk zone request, then blocks on a zero-permit semaphore. One of the two
 * subscriber methods stores the zone list or a "/zone" error and releases the semaphore. After
 * unregistering, call() rethrows a stored error or returns the stored list. Filtering keeps zones
 * whose control type maps through LoadTypes.safeValueOf to the configured filter.
 */
package com.dradalor.lutronconnect.common.callable;

import com.dradalor.leaplib.leapmodel.zone.LeapZoneListModel;
import com.dradalor.leaplib.leapmodel.zone.LeapZoneModel;
import com.dradalor.leaplib.requestcreator.ZoneRequestCreator;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.lhcexceptions.LEAPResponseException;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.LeapExceptionDetailModel;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.greenrobot.eventbus.Subscribe;

public class ZoneReadCallable implements TimedCallable<List<LeapZoneModel>> {

	private static final String LOGGER_TAG = ZoneReadCallable.class.getSimpleName();

	/**
	 * Null means no filtering; the no-argument constructor leaves it null.
	 */
	private DradalorConstant.LoadTypes mLoadTypeFilter = null;

	@Override
	public void setParams(final List objects) {
	}

	private LEAPResponseException mLeapException = null;
	private List<LeapZoneModel> mResult = null;
	/**
	 * Created once per instance with zero permits, so acquire() blocks until a handler calls
	 * release().
	 */
	private final Semaphore mSemaphore = new Semaphore(0);

	public ZoneReadCallable() {
		this(null);
	}

	public ZoneReadCallable(final DradalorConstant.LoadTypes loadTypeFilter) {
		mLoadTypeFilter = loadTypeFilter;
	}

	@Override
	public List<LeapZoneModel> call() throws LEAPResponseException, InterruptedException {

		// Registration happens before the request is sent, so a fast reply is not missed.
		GeneralHelper.registerEventBus(this);

		AppLog.d(LOGGER_TAG, "About to send Leap command to fetch Zones");
		TelnetManager.getInstance().sendLeapCommands(ZoneRequestCreator.getBulkZoneRequest());

		// Unregistering in finally keeps the object from staying subscribed if the wait is
		// interrupted.
		try {
			mSemaphore.acquire();
		} finally {
			GeneralHelper.unregisterEventBus(this);
		}

		// The error path takes priority over any stored result.
		if (mLeapException != null) {
			throw mLeapException;
		}

		return mResult;
	}

	/**
	 * With no thread mode given, the subscriber runs on the posting thread, whatever the method
	 * name says. It accepts any LeapZoneListModel posted while registered.
	 */
	@Subscribe
	public void onEventBackgroundThread(final LeapZoneListModel zoneDefinitionList) {

		AppLog.d(LOGGER_TAG, "Received zone definition list of size : " + (zoneDefinitionList.getZones() != null ? zoneDefinitionList.getZones().size() : "empty"));

		// Without a filter, or when the list is null or empty, the received list is passed through
		// unchanged, null included.
		if (mLoadTypeFilter != null && !CommonUtils.isNullOrEmpty(zoneDefinitionList.getZones())) {
			List<LeapZoneModel> filteredList = new ArrayList<>();
			AppLog.i(LOGGER_TAG, "Filtering this response for " + mLoadTypeFilter.name());
			for (LeapZoneModel zoneModel : zoneDefinitionList.getZones()) {
				// Enum identity comparison: with filter X, a zone is kept only when its control
				// type maps to X. Types that map to anything else are dropped.
				if (mLoadTypeFilter == DradalorConstant.LoadTypes.safeValueOf(zoneModel.getControlType())) {
					filteredList.add(zoneModel);
				}
			}
			mResult = filteredList;
		} else {
			mResult = zoneDefinitionList.getZones();
		}
		mSemaphore.release();
	}

	@Subscribe
	public void onEventBackgroundThread(final LeapExceptionDetailModel leapException) {
		// Errors for other URLs are ignored and leave call() waiting.
		if (leapException.getUrl().equals("/zone")) {
			mLeapException = new LEAPResponseException(leapException);
			mSemaphore.release();
		}
	}

	@Override
	public int getTimeout() {
		// 10000 ms, which is 10 seconds.
		return 10000;
	}

}
