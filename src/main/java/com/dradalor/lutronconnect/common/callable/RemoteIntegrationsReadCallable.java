/*
 * Fetches cloud-side integrations for a device login and converts them into scoped integrations.
 * The constructor normalizes the MAC address once. call() validates the MAC and access token, then
 * asks the device-login communicator for the integrations in the default locale's language. The
 * request is filtered to this MAC unless readAll is set.
 */
package com.dradalor.lutronconnect.common.callable;

import com.dradalor.cloudthings.helpers.IntegrationHelper;
import com.dradalor.lutronconnect.cloud.DeviceLoginCommunicatorManager;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.sharedutils.integrations.interfaces.IIntegration;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;
import java.util.Locale;

public class RemoteIntegrationsReadCallable implements TimedCallable<List<IIntegration>> {

	private final String mAccessToken;
	private final String mMacAddress;
	private final boolean mReadAll;

	public RemoteIntegrationsReadCallable(final String macAddress, final String accessToken, final boolean readAll) {

		// Normalized once here, so the request filter and the conversion below both use the same
		// form.
		mMacAddress = GeneralHelper.normalizeMac(macAddress);
		mAccessToken = accessToken;
		mReadAll = readAll;

	}

	@Override
	public void setParams(final List objects) {
	}

	@Override
	public List<IIntegration> call() throws Exception {

		// The check runs on the normalized value, so a MAC whose normalization is null or empty is
		// rejected here.
		if (CommonUtils.isNullOrEmpty(mMacAddress) || CommonUtils.isNullOrEmpty(mAccessToken)) {
			throw new IllegalArgumentException("No Mac Address or access token provided");
		}

		// With readAll the filter argument is null, so the request is not limited to this MAC. The
		// MAC is still passed to the conversion step.
		List<IIntegration> integrations = IntegrationHelper.convertRemoteApplicationModelsToScopedIIntegrations(
				DeviceLoginCommunicatorManager.getCommunicator()
						.getRemoteIntegrations(mAccessToken, Locale.getDefault().getLanguage(), mReadAll ? null : mMacAddress),
				mMacAddress, true);

		return integrations;
	}

	@Override
	public int getTimeout() {
		// 30000 ms, which is 30 seconds.
		return 30000;
	}

}
