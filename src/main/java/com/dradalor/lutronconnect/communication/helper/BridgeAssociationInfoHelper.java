/*
 * Eager singleton that reports whether the default system's bridge already has remote access. If
 * it does not, the helper tries to associate the bridge with the account and fetch credentials.
 * getBridgeAssociationInfo is synchronized and returns a pair of a credential list and an
 * AccountInfoEnum. It throttles attempts through the static sLastTimeStamp, so association runs
 * again only after more than 5000 ms of uptime have passed. startAssociation loads the stored cert
 * and key for the bridge's MAC and then calls the cloud communicator.
 */
package com.dradalor.lutronconnect.communication.helper;

import android.os.SystemClock;

import androidx.core.util.Pair;

import com.dradalor.cloudthings.AuthorizationErrorEnum;
import com.dradalor.cloudthings.AuthorizationException;
import com.dradalor.cloudthings.ProcessingException;
import com.dradalor.cloudthings.models.PemModel;
import com.dradalor.lutronconnect.cloud.DeviceLoginCommunicatorManager;
import com.dradalor.lutronconnect.cloud.exception.AuthException;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.persistence.ProcessorSystemPreferences;
import com.dradalor.lutronconnect.common.persistence.model.RemoteCredentialModel;
import com.dradalor.lutronconnect.common.utils.AuthUtils;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.ProcessorSystem;

import java.security.PrivateKey;
import java.util.List;

/**
 * Helper to obtain the bridge's account association info, starting association when needed.
 */
public class BridgeAssociationInfoHelper {
    private static final String LOGGER_TAG = "BridgeAssociationInfoHelper";
    /**
     * Milliseconds of SystemClock uptime that must pass after an attempt before another
     * association attempt is allowed.
     */
    private static final int TIME_STAMP_TIME_OUT = 5000;

    /**
     * Uptime of the last completed attempt. It starts at 0, is shared across calls, and is only
     * written inside the synchronized method.
     */
    private static long sLastTimeStamp;

    private static final BridgeAssociationInfoHelper sBridgeAssociationHelper = new BridgeAssociationInfoHelper();

    private BridgeAssociationInfoHelper() {
    }

    public static BridgeAssociationInfoHelper getInstance() {
        return sBridgeAssociationHelper;
    }

    /**
     * Only SignedIn results carry a credential list; every other outcome is paired with null.
     */
    public enum AccountInfoEnum {
        SignedIn,
        AccountAlreadyAssociated,
        NoAccount,
        NoInfoAvailable
    }

    private boolean validateTimeStamp() {
        // For example, with the last attempt at 10000 ms, a call at 15000 gives 5000, which is not
        // greater, so it is skipped. A call at 15001 runs.
        return (SystemClock.uptimeMillis() - sLastTimeStamp) > TIME_STAMP_TIME_OUT;
    }

    /**
     * Any failure surfaces to the caller as ProcessingException or AuthorizationException, and the
     * caller maps it to an outcome.
     */
    private void startAssociation(String accessToken, String macAddress) throws ProcessingException, AuthorizationException {
        AppLog.i(LOGGER_TAG, "Starting association");

        String localCert = ProcessorSystemPreferences.getLocalCert(macAddress);
        PrivateKey appSystemKey = ProcessorSystemPreferences.getAppSystemKey(macAddress);


        PemModel caCert = new PemModel(localCert);

        DeviceLoginCommunicatorManager.getCommunicator().associateBridgeToAccount(accessToken, appSystemKey, macAddress, caCert);
    }


    /**
     * Method to return if mqtt credentials are available.
     * If they are, no need to start association.
     * If not, attempt to fetch them.
     *
     * @return List of RemoteCredentials if they are available and fetched.
     * else Returns null and a enum value.
     */
    public synchronized Pair<List<RemoteCredentialModel>, AccountInfoEnum> getBridgeAssociationInfo() {
        // Stays as the answer when the bridge lacks remote access and the throttle has not
        // expired. So a throttled call reports NoInfoAvailable even if the previous attempt
        // succeeded.
        Pair<List<RemoteCredentialModel>, AccountInfoEnum> result = new Pair<>(null, AccountInfoEnum.NoInfoAvailable);
        try {
            ProcessorSystem processorSystem = SystemManager.getInstance().getDefaultSystem();

            // Existing remote access skips association entirely and leaves the throttle timestamp
            // untouched.
            if (processorSystem.hasRemoteAccess()) {
                result = new Pair<>(processorSystem.getMqttCredentials(), AccountInfoEnum.SignedIn);
            } else if (validateTimeStamp()) {

                // Success is marked by a null error in second, not by a non-null list in first.
                Pair<List<RemoteCredentialModel>, AuthorizationErrorEnum> data;


                // Outside remote-account mode no cloud call is made. The attempt still counts as
                // an UnknownError failure and still resets the throttle.
                if (!ApplicationModeHelper.isRemoteAccountMode()) {
                    data = new Pair<>(null, AuthorizationErrorEnum.UnknownError);
                    // Not in remote account mode: association is not started.
                } else {
                    try {
                        String macAddress = processorSystem.getMacAddress();
                        String accessToken = SystemManager.getInstance().getAccessToken();

                        // If association throws, the credential fetch below is skipped and the
                        // catch records the error.
                        startAssociation(accessToken, macAddress);
                        AppLog.i(LOGGER_TAG, "Association is completed, now fetching remote credentials");

                        List<RemoteCredentialModel> remoteCredentials = AuthUtils.fetchRemoteAndLocalCredsAndSaveLocalCreds(accessToken, macAddress, processorSystem.getMqttCredentials(), false);

                        data = new Pair<>(remoteCredentials, null);

                    } catch (ProcessingException | AuthException e) {
                        AppLog.e(e);
                        data = new Pair<>(null, AuthorizationErrorEnum.UnknownError);
                    } catch (AuthorizationException e) {
                        AppLog.e(e);
                        // Keeps the exception's own error so the mapping below can recognise
                        // AuthorizedWithAnotherBridge.
                        data = new Pair<>(null, e.getError());
                    }

                }
                if (data.second != null) {
                    AuthorizationErrorEnum error = data.second;

                    // Only AuthorizedWithAnotherBridge maps to AccountAlreadyAssociated; every
                    // other error, including UnknownError, becomes NoInfoAvailable.
                    if (error == AuthorizationErrorEnum.AuthorizedWithAnotherBridge) {
                        result = new Pair<>(null, AccountInfoEnum.AccountAlreadyAssociated);
                    } else {
                        result = new Pair<>(null, AccountInfoEnum.NoInfoAvailable);
                    }

                } else {
                    result = new Pair<>(data.first, AccountInfoEnum.SignedIn);
                }
                // Stamped after every attempt, success or failure. A SystemNotLoadedException
                // escaping to the outer catch skips this line, leaving the throttle open.
                sLastTimeStamp = SystemClock.uptimeMillis();
            }

        } catch (SystemNotLoadedException e) {
            AppLog.e(LOGGER_TAG, "getBridgeAssociationInfo - System not loaded", e);
            result = new Pair<>(null, AccountInfoEnum.NoInfoAvailable);
        }
        // Every path assigns an enum constant to second, so this logs the final outcome.
        AppLog.i(LOGGER_TAG, "getBridgeAssociationInfo " + result.second.name());
        return result;
    }

}
