/*
 * Verifies and updates favorites and then the geofence for the held Context, as a TimedCallable
 * that returns no result. Both steps are skipped in demo mode, while the performance log lines
 * bracket the call either way. Exceptions from either step propagate out of call().
 */
package com.dradalor.lutronconnect.helper.sync;

import android.content.Context;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.FavoriteHelper;
import com.dradalor.lutronconnect.common.GeofencingHelper;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;

public class VerificationTimedCallable implements TimedCallable<Void> {
	private final Context mContext;

	VerificationTimedCallable(Context context) {
		mContext = context;
	}

	@Override
	public void setParams(List params) {
		// nothing to do here
	}

	@Override
	public Void call() throws Exception {
		AppLog.d("#Performance verifyAndUpdateStuffOnDownload - Start");
		if (!ApplicationModeHelper.isDemoMode()) {
			FavoriteHelper.verifyAndUpdateFavorites();
			GeofencingHelper.verifyAndUpdateGeofence(mContext);
		}
		AppLog.d("#Performance verifyAndUpdateStuffOnDownload - End");
		return null;
	}

	@Override
	public int getTimeout() {
		return 0;
	}
}
