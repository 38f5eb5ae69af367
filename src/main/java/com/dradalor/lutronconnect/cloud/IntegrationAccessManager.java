package com.dradalor.lutronconnect.cloud;

import com.dradalor.cloudthings.AuthorizationException;
import com.dradalor.cloudthings.CloudConstants;
import com.dradalor.cloudthings.ProcessingException;
import com.dradalor.cloudthings.models.RemoteApplicationModel;
import com.dradalor.lutronconnect.cloud.exception.PairingNotCheckedException;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.manager.SystemManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Knows whether the voice services (Alexa, Google Home) are paired with the current system, as
 * the cloud's integration report says. {@link #checkAllServicePairing(String)} asks the cloud and
 * must run off the UI thread; until it succeeded the getters throw
 * {@link PairingNotCheckedException}.
 */
public class IntegrationAccessManager {

    private static final String LOGGER_TAG = "IntegrationAccessManager";

    private static final IntegrationAccessManager INSTANCE = new IntegrationAccessManager();

    /** null until the pairing was checked. */
    private Boolean mAlexaPaired;
    private Boolean mGoogleHomePaired;

    private IntegrationAccessManager() {
    }

    public static IntegrationAccessManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the integrations of the system from the cloud and records which voice services are
     * paired with it. On failure the previous state is kept.
     *
     * @param macAddress The MAC address of the system.
     */
    public void checkAllServicePairing(final String macAddress) {
        // The report is looked up with the same normalized MAC that was sent in the request.
        final String normalizedMac = GeneralHelper.normalizeMac(macAddress);
        try {
            final Map<String, List<RemoteApplicationModel>> integrations = DeviceLoginCommunicatorManager.getCommunicator()
                    .getRemoteIntegrations(SystemManager.getInstance().getAccessToken(),
                            Locale.getDefault().getLanguage(), normalizedMac);
            final List<RemoteApplicationModel> applications = integrations.get(normalizedMac);
            boolean alexaPaired = false;
            boolean googleHomePaired = false;
            // A report without an entry for this system records both services as unpaired, not as
            // unchecked.
            if (applications != null) {
                for (final RemoteApplicationModel application : applications) {
                    final String name = application.getApplicationName();
                    if (name == null) {
                        continue;
                    }
                    // Any application whose name contains the integration name counts, and once a
                    // match is seen |= keeps the flag true.
                    alexaPaired |= name.contains(CloudConstants.INTEGRATION_NAME_ALEXA);
                    googleHomePaired |= name.contains(CloudConstants.INTEGRATION_NAME_GOOGLE);
                }
            }
            // The network call stays outside the lock, so the getters do not wait on it. Both
            // flags are set together, so the getters never see one new and one old value.
            synchronized (this) {
                mAlexaPaired = alexaPaired;
                mGoogleHomePaired = googleHomePaired;
            }
            AppLog.d(LOGGER_TAG, "Alexa paired: " + alexaPaired + ", Google Home paired: " + googleHomePaired);
        } catch (AuthorizationException | ProcessingException e) {
            AppLog.e(LOGGER_TAG, "Could not check the voice service pairing", e);
        }
    }

    /**
     * null means the pairing was never checked; the getter throws rather than answering false.
     */
    public synchronized boolean isAlexaPaired() throws PairingNotCheckedException {
        if (mAlexaPaired == null) {
            throw new PairingNotCheckedException("Alexa pairing not checked yet");
        }
        return mAlexaPaired;
    }

    public synchronized boolean isGoogleHomePaired() throws PairingNotCheckedException {
        if (mGoogleHomePaired == null) {
            throw new PairingNotCheckedException("Google Home pairing not checked yet");
        }
        return mGoogleHomePaired;
    }
}
