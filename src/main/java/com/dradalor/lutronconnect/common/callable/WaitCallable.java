/*
 * Pauses the calling thread for a number of milliseconds. The duration comes from the constructor
 * or from the first entry passed to setParams.
 */
package com.dradalor.lutronconnect.common.callable;

import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;

public class WaitCallable implements TimedCallable<Void> {

	private Integer mWaitTime;

	public WaitCallable(final Integer waitTime) {

		mWaitTime = waitTime;
	}

	@Override
	public void setParams(final List objects) {

		if (!CommonUtils.isNullOrEmpty(objects)) {
			Object o = objects.get(0);

			// A first entry that is not an Integer is ignored, and the earlier wait time stays in
			// place.
			if (o instanceof Integer) {
				mWaitTime = (Integer) o;
			}
		}
	}

	@Override
	public int getTimeout() {
		// The limit is twice the sleep; for example, a 1500 ms wait reports 3000 ms.
		return 2 * mWaitTime;
	}

	@Override
	public Void call() throws Exception {

		Thread.sleep(mWaitTime);

		return null;
	}
}
