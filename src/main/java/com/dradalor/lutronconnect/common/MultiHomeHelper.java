package com.dradalor.lutronconnect.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import com.dradalor.cloudthings.models.DeviceMetadataModel;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.HomeSelectionActivity;
import com.dradalor.lutronconnect.activity.SplashScreenActivity;
import com.dradalor.lutronconnect.common.persistence.ProcessorSystemPreferences;
import com.dradalor.lutronconnect.common.persistence.model.RemoteCredentialModel;
import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The steps of the multi-home flow of an account: keeping the app's homes in step with the
 * account's, choosing a home, switching to it and going back to the landing (splash) screen.
 */
public final class MultiHomeHelper {

    private static final String LOGGER_TAG = MultiHomeHelper.class.getSimpleName();

    private MultiHomeHelper() {
        //prevent instantiation
    }

    /**
     * Adds the account's homes that the app does not have yet, and updates the name and remote
     * credentials of those it has; a home keeps its saved address.
     */
    public static void addUpdateHomes(final Context context,
                                      final List<Pair<DeviceMetadataModel, List<RemoteCredentialModel>>> homes) {
        // Read once, so the match below is made only against the homes the app had before this
        // call.
        final List<ProcessorSystem> localSystems = SystemManager.getInstance().getSystems();
        for (final Pair<DeviceMetadataModel, List<RemoteCredentialModel>> home : homes) {
            final DeviceMetadataModel cloudSystem = home.first;
            String macAddress = cloudSystem.getMacAddress();
            String url = null;
            for (final ProcessorSystem localSystem : localSystems) {
                // Addresses match regardless of case. A local home with no address never matches,
                // so it is never updated from here.
                if (localSystem.getMacAddress() != null && localSystem.getMacAddress().equalsIgnoreCase(macAddress)) {
                    // the local spelling of the address, so that the home is updated, not added again
                    macAddress = localSystem.getMacAddress();
                    // The matched home's saved address goes to the update so that it is kept. A
                    // home the app does not have yet gets null.
                    url = localSystem.getUrl();
                    break;
                }
            }
            // An empty name from the account is passed as null, the same as a missing one.
            final String name = StringUtils.isEmpty(cloudSystem.getFriendlyName()) ? null : cloudSystem.getFriendlyName();
            AppLog.d(LOGGER_TAG, "Adding or updating home " + macAddress);
            SystemManager.getInstance().addOrUpdateSystem(context, home.second, macAddress, url, false, name);
        }
    }

    /**
     * @return the error shown when the account's default home was removed from the account: the
     * device may no longer control it.
     */
    public static ConnectivityErrorEnum getErrorForDefaultHomeWiped() {
        return ConnectivityErrorEnum.UNAUTHORIZED_REQUEST;
    }

    /**
     * @return the name to show for each home, by home id.
     */
    public static Map<Integer, String> getFormattedSystemName(final Context context, final List<ProcessorSystem> systems) {
        // If two homes share an id, the later one's name is kept.
        final Map<Integer, String> names = new HashMap<>();
        for (final ProcessorSystem system : systems) {
            names.put(system.getID(), system.getDisplayName(context));
        }
        return names;
    }

    /**
     * A home can be switched to at once when the app already holds its key and certificates (or in
     * demo mode, which needs none); otherwise they must be fetched from the account first.
     */
    public static boolean isEligibleForDirectHomeSwitching(final boolean isDemoMode, final String macAddress) {
        if (isDemoMode) {
            return true;
        }
        // All three must be present. An empty certificate counts as absent, but the key is only
        // checked for null.
        return ProcessorSystemPreferences.getAppSystemKey(macAddress) != null
                && !StringUtils.isEmpty(ProcessorSystemPreferences.getLocalCert(macAddress))
                && !StringUtils.isEmpty(ProcessorSystemPreferences.getBridgeCert(macAddress));
    }

    /**
     * Makes the home the one controlled and connects to it from the landing screen.
     */
    public static void handleDirectHomeSwitching(final Activity activity, final ProcessorSystem system) {
        // The switch is prepared before the landing screen starts, so that the landing screen
        // connects to this home.
        SystemManager.getInstance().prepareToSwitchSystem(activity.getApplicationContext(), system);
        goToLandingScreen(activity);
    }

    /**
     * Restarts the app's flow from the landing screen, in a fresh task.
     */
    public static void goToLandingScreen(final Activity activity) {
        goToLandingScreen(activity, null);
    }

    /**
     * Restarts the app's flow from the landing screen, in a fresh task, handing it the extras.
     */
    public static void goToLandingScreen(final Activity activity, final Bundle extras) {
        // With no activity, nothing is started.
        if (activity == null) {
            return;
        }
        final Intent intent = new Intent(activity, SplashScreenActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // CLEAR_TASK only takes effect with NEW_TASK. Together they finish every screen of the old
        // task, so Back cannot return to the previous home's screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Opens the list of the account's homes to choose from.
     */
    public static void launchMultiHomeScreen(final Activity activity) {
        activity.startActivity(new Intent(activity, HomeSelectionActivity.class));
        // The caller is finished, so Back from the home list does not return to it.
        activity.finish();
    }

    /**
     * Tells the user that the account has no home yet.
     */
    public static void showNoHomePopup(final Activity activity) {
        // A dialog cannot be shown on a finishing activity, so the popup is skipped then.
        if (!activity.isFinishing()) {
            GUIHelper.makeGenericDialogWindow(activity, activity.getString(R.string.favorite_add_home_before_choose));
        }
    }
}
