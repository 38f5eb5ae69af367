/*
 * Lets the user set up arrive and leave geofencing for the default system. It hosts a
 * GeofencingFragment and keeps the one SystemGeofence model that the fragment, the scene selection
 * screen and the home location screen all read and write. checkAccount moves on to the home
 * location screen only when remote access exists; otherwise it queries the bridge account and may
 * offer sign-in. Results from child screens come back through onActivityResult, which is also
 * reached from activityResultHelper, and either save the geofence or reload it. On back the
 * geofence is registered or removed, then returned to the caller, after the user is asked about
 * any enabled mode that has no scene.
 */
package com.dradalor.lutronconnect.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AnalyticsHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GUIActivityTransition;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.LocationUtils;
import com.dradalor.lutronconnect.common.asynctask.SaveGeofenceToDBAsyncTask;
import com.dradalor.lutronconnect.common.callable.AddGeofenceCallable;
import com.dradalor.lutronconnect.common.callable.RemoveGeofenceCallable;
import com.dradalor.lutronconnect.common.enums.AnalyticsStateEnum;
import com.dradalor.lutronconnect.common.persistence.model.RemoteCredentialModel;
import com.dradalor.lutronconnect.common.sceneselection.SceneSelectionIntentInterface;
import com.dradalor.lutronconnect.communication.callable.GetBridgeAccountInfoCallable;
import com.dradalor.lutronconnect.communication.helper.BridgeAssociationInfoHelper.AccountInfoEnum;
import com.dradalor.lutronconnect.fragments.setting.GeofencingFragment;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.model.SystemGeofence;
import com.dradalor.taskframework.TaskComposer;

import java.util.List;

/**
 * An activity which lets the user set the geofencing preferences for
 * the fragments under it.
 */
@SuppressWarnings("checkstyle:finalclass")
public class GeofencingSettingsActivity extends BaseConnectedActivity implements SceneSelectionIntentInterface {

    /**
     * Request codes tell onActivityResult which child screen a result came from. The sign-in
     * screen uses the literal 8888 instead of a constant, and that same value is matched there.
     */
    private static final int REQUEST_CODE_UPDATE_PLAY_SERVICE = 1;
    private static final int REQUEST_CODE_SCENE_SELECTION = 6;
    private static final int REQUEST_CODE_HOME_LOCATION = 10;
    /**
     * Market-scheme address tried first when updating Play Services; PLAY_STORE_MARKET is the web
     * address opened when no app handles this one.
     */
    private static final String PLAY_SERVICE_MARKET = "market://details?id=com.google.android.gms";
    private static final String PLAY_STORE_MARKET =
            "https://play.google.com/store/apps/details?id=com.google.android.gms";

    /**
     * Log tag for the debug messages about a null returned geofence and about geofence removal.
     */
    private final String TAG = GeofencingSettingsActivity.class.getSimpleName();

    /**
     * Button listener whose body is empty, so no code of this class runs when OK or Cancel is
     * pressed on these alerts.
     */
    private final DialogInterface.OnClickListener mOnCancelClickListener = (dialog, which) -> {
    };

    /**
     * Opens RemoteSignInActivity under request code 8888; a RESULT_OK for that code in
     * onActivityResult then continues to goToNextScreen.
     */
    private final DialogInterface.OnClickListener mOnSignInClickListener = (dialogInterface, which)
            -> startActivityForResult(new Intent(this, RemoteSignInActivity.class),
            8888);

    private GeofencingFragment mGeofencingFragment;
    private ProcessorSystem mSystem;
    /**
     * The geofence being edited. It is handed to the fragment in onCreateOverridden and put into
     * every child intent. saveGeofenceToDB replaces it, and it is reloaded after scene selection.
     * It stays null when no default system could be loaded.
     */
    private SystemGeofence mSystemGeofence;
    /**
     * The most recent save task. saveGeofenceToDB passes it to GeneralHelper.stopTasks before
     * creating a new one.
     */
    private SaveGeofenceToDBAsyncTask mGeofenceSavingTask;

    /**
     * Loads the default system and its stored geofence, then shows the fragment bound to that
     * geofence. If the system is not loaded, the exception is only logged, mSystem and
     * mSystemGeofence stay null, and the fragment is still created with a null geofence.
     */
    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);

        setContentView(R.layout.layout_fragment_container);
        // Stays 0 unless a system is loaded; its only use is building a fresh SystemGeofence.
        int systemID = 0;

        try {
            mSystem = SystemManager.getInstance().getDefaultSystem();
        } catch (SystemNotLoadedException ex) {
            AppLog.e(ex);
        }

        // Retrieve the existing geofence for the system. If it doesn't exist, create a new one.
        if (mSystem != null) {
            systemID = mSystem.getID();
            // load takes no system ID, so whatever geofence is stored is used. A new one bound to
            // systemID is built only when load returns null.
            mSystemGeofence = SystemGeofence.load();
            if (mSystemGeofence == null) {
                mSystemGeofence = new SystemGeofence(systemID);
            }
        }

        mGeofencingFragment = GeofencingFragment.newInstance(mSystemGeofence);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace rather than add, so the container holds only this fragment; onBackPressed relies
        // on its isVisible state to choose its branch.
        transaction.replace(R.id.container, mGeofencingFragment);
        transaction.commit();

        setScreenTitle(getString(R.string.geofencing_settings_title));
    }

    /**
     * When there is no remote account, geofencing activity prompts the user to either
     * associate or sign in. In an event where an account exists, this function starts the
     * necessary next activity.
     *
     * @param initialMsgResId A string resource id for the user prompt.
     */
    private void handleNoAccount(final int initialMsgResId) {
        // Asks the bridge for its account state in the background. The callback runs on the UI
        // thread because it hides the progress dialog, shows alerts and starts activities.
        new TaskComposer(new GetBridgeAccountInfoCallable())
                .execute((result, allResultsAreExceptions) -> {
                    // Hidden first so the loading dialog shown by checkAccount goes away on every
                    // outcome, failures included.
                    hideProgressDialog();
                    Pair<List<RemoteCredentialModel>, AccountInfoEnum> returnedDataPair = null;

                    // Only the first result is examined. If every result is an exception, or the
                    // first one is not a Pair, returnedDataPair stays null and the callback ends
                    // without showing anything.
                    if (!allResultsAreExceptions && result.get(0) instanceof Pair) {
                        returnedDataPair = (Pair<List<RemoteCredentialModel>, AccountInfoEnum>) result.get(0);
                    }

                    // Both stay null unless the Pair checks below pass. credentials is set only
                    // for a non-empty list whose first element is a RemoteCredentialModel, so an
                    // empty list reaches the SignedIn branch as null.
                    List<RemoteCredentialModel> credentials = null;
                    AccountInfoEnum accountInfoEnum = null;

                    // Check retrieved Pair object.
                    if (returnedDataPair != null && returnedDataPair.second instanceof AccountInfoEnum) {
                        // Credentials
                        if (returnedDataPair.first instanceof List
                                && ((List) returnedDataPair.first).size() > 0
                                && ((List) returnedDataPair.first).get(0) instanceof RemoteCredentialModel) {
                            credentials = returnedDataPair.first;
                        }

                        // Account information.
                        accountInfoEnum = returnedDataPair.second;
                        AppLog.i("Bridge association state: " + accountInfoEnum.name());

                        // Based on return result, take proper action.
                        switch (accountInfoEnum) {
                            // Re-registers the system as the default using the fetched credentials
                            // and its MAC address, then continues to the home location screen. If
                            // the MAC address is null or empty, the unable-to-sign-in alert is
                            // shown instead.
                            case SignedIn:
                                final String systemMacAddress = mSystem.getMacAddress();
                                if (!TextUtils.isEmpty(systemMacAddress)) {
                                    SystemManager.getInstance().addOrUpdateSystemAndSetAsDefault(
                                            getApplicationContext(),
                                            credentials, systemMacAddress, null);
                                    goToNextScreen();
                                } else {
                                    GUIHelper.showAlertDialog(this,
                                            getString(R.string.ok_button),
                                            mOnCancelClickListener,
                                            getString(R.string.alert_message_unable_to_sign_in));
                                }
                                break;
                            // Shows the caller's prompt with Sign in and Cancel buttons; Sign in
                            // starts RemoteSignInActivity under request code 8888.
                            case AccountAlreadyAssociated:
                                GUIHelper.showAlertDialog(this,
                                        null,
                                        getString(initialMsgResId),
                                        getString(R.string.sign_in),
                                        mOnSignInClickListener,
                                        getString(R.string.cancel),
                                        mOnCancelClickListener);
                                break;
                            // NoAccount and every other state get the same single-button
                            // unable-to-sign-in alert.
                            case NoAccount:
                                GUIHelper.showAlertDialog(this,
                                        getString(R.string.ok_button),
                                        mOnCancelClickListener,
                                        getString(R.string.alert_message_unable_to_sign_in));
                                break;
                            default:
                                GUIHelper.showAlertDialog(this,
                                        getString(R.string.ok_button),
                                        mOnCancelClickListener,
                                        getString(R.string.alert_message_unable_to_sign_in));
                                break;
                        }
                    }
                }, TaskComposer.UI_THREAD_EXECUTOR);
    }

    /**
     * Navigate to the next screen after associating or signing in.
     */
    private void goToNextScreen() {
        // Sends the current geofence under the same extra key used throughout this class; the
        // edited copy returns in onActivityResult under REQUEST_CODE_HOME_LOCATION.
        final Intent intent = new Intent(this, GeofencingHomeLocationActivity.class);
        intent.putExtra("selected_system_geofence", mSystemGeofence);
        startActivityForResult(intent, REQUEST_CODE_HOME_LOCATION);
    }

    /**
     * Check if Play Services is available on the phone and if necessary prompt the user to update the service.
     *
     * @return true if Play Services is available
     */
    public boolean checkPlayServices() {
        final GoogleApiAvailability oGoogleAPIAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = oGoogleAPIAvailability.isGooglePlayServicesAvailable(this);

        // Any code other than SUCCESS returns false. For a user-resolvable code, an Update/Cancel
        // dialog appears and Cancel finishes the activity. For any other code, a long toast is
        // shown and the activity finishes at once.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (oGoogleAPIAvailability.isUserResolvableError(resultCode)) {
                GUIHelper.showAlertDialog(this,
                        getString(R.string.geofencing_update_play_service_title),
                        null,
                        getString(R.string.update),
                        (dialog, which) -> callPlayServicesUpdater(),
                        getString(R.string.cancel),
                        (dialog, which) -> finish());
            } else {
                final String error = getResources().getString(
                        R.string.geofencing_update_play_service_device_not_supported);
                final Toast toast = Toast.makeText(this, error, Toast.LENGTH_LONG);
                toast.show();
                finish();
            }
            return false;
        }

        return true;
    }

    /**
     * Calls the google play services
     */
    private void callPlayServicesUpdater() {
        // If no app handles the market scheme, startActivityForResult throws
        // ActivityNotFoundException and the web store address is opened instead. Both use
        // REQUEST_CODE_UPDATE_PLAY_SERVICE, so the result re-runs checkPlayServices.
        try {
            final Intent playServiceIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_SERVICE_MARKET));

            // Call play service market first (first check if it is installed), if it is not installed use web browser.
            // This is used to update the play services app.
            startActivityForResult(playServiceIntent, REQUEST_CODE_UPDATE_PLAY_SERVICE);
        } catch (final ActivityNotFoundException e) {
            final Intent googleMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    PLAY_STORE_MARKET));
            startActivityForResult(googleMarketIntent, REQUEST_CODE_UPDATE_PLAY_SERVICE);
        }
    }

    /**
     * Checks if remote account is signed in and goes to the next screen.  If not generate a dialog box of
     * several choices prompting the user to sign in.
     */
    public void checkAccount() {
        // Needs mSystem to be set. With remote access the flow goes straight on; without it, a
        // loading dialog stays up until the callback in handleNoAccount hides it.
        if (!mSystem.hasRemoteAccess()) {
            showProgressDialog(getString(R.string.loading));
            handleNoAccount(R.string.alert_message_no_account_on_geofencing_setup);
        } else {
            goToNextScreen();
        }
    }

    /**
     * While the settings fragment is visible, back either asks about enabled modes that have no
     * scene, or registers the geofence and returns it. Any other visible content gets the default
     * back behaviour with a left transition.
     */
    @Override
    public void onBackPressed() {
        if (mGeofencingFragment.isVisible()) {
            // A mode counts as missing its scene when it is enabled but its scene name is null.
            // Example: arrive enabled with no scene and leave disabled gives true and false, so
            // the Arriving dialog is shown.
            final boolean isMissingArriveScene = mSystemGeofence.isArrive() && mSystemGeofence
                    .getArriveSceneName(this) == null;
            final boolean isMissingLeaveScene = mSystemGeofence.isLeave() && mSystemGeofence.getLeaveSceneName(this)
                    == null;

            if (isMissingArriveScene && isMissingLeaveScene) {
                showDialog(SystemGeofence.GeofenceTypeEnum.Both);
            } else if (isMissingArriveScene) {
                showDialog(SystemGeofence.GeofenceTypeEnum.Arriving);
            } else if (isMissingLeaveScene) {
                showDialog(SystemGeofence.GeofenceTypeEnum.Leaving);
            } else {
                // Analytics records whether the geofence passes isGeofenceValid, the same test
                // registerGeofence uses to choose between adding and removing.
                if (LocationUtils.isGeofenceValid(mSystemGeofence)) {
                    AnalyticsHelper.getInstance().tagGeofencingEnabled(this, AnalyticsStateEnum.TRUE);
                } else {
                    AnalyticsHelper.getInstance().tagGeofencingEnabled(this, AnalyticsStateEnum.FALSE);
                }
                passGeofenceToCallingActivity();
            }
        } else { //if GeofenceSceneScreen backbutton or System Settings.
            super.onBackPressed();
            GUIActivityTransition.overridePendingTransitionLeft(this);
        }
    }

    /**
     * registerGeofence only starts asynchronous add or remove work. setResult comes before
     * super.onBackPressed so the RESULT_OK intent with the geofence is in place when the screen
     * closes.
     */
    private void passGeofenceToCallingActivity() {
        registerGeofence();
        final Intent intent = new Intent();
        intent.putExtra("selected_system_geofence", mSystemGeofence);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        GUIActivityTransition.overridePendingTransitionLeft(this);
    }

    /**
     * Shows an alert dialog
     *
     * @param type the type of geofence, used to determine which alert to show.
     */
    private void showDialog(final SystemGeofence.GeofenceTypeEnum type) {
        // The positive button turns off each mode that lacks a scene, so registerGeofence sees the
        // changed flags. It then tags geofencing as disabled and leaves through
        // passGeofenceToCallingActivity.
        final DialogInterface.OnClickListener onPositiveListener = (dialog, which) -> {
            switch (type) {
                case Arriving:
                    mSystemGeofence.setArrive(false);
                    break;
                case Leaving:
                    mSystemGeofence.setLeave(false);
                    break;
                case Both:
                    mSystemGeofence.setArrive(false);
                    mSystemGeofence.setLeave(false);
                    break;
                default:
                    break;
            }
            AnalyticsHelper.getInstance().tagGeofencingEnabled(this, AnalyticsStateEnum.FALSE);
            passGeofenceToCallingActivity();
        };

        final String message = getString(R.string.geofencing_dialog_no_scene_set);
        final String positiveLabel = getString(R.string.return_to_settings);
        // Cancel passes a null listener, so no code of this class runs and the settings screen
        // stays open.
        GUIHelper.showAlertDialog(this, message, positiveLabel, onPositiveListener,
                getString(R.string.cancel), null);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dispatches child results by request code; activityResultHelper forwards into this same
        // switch.
        switch (requestCode) {
            case REQUEST_CODE_UPDATE_PLAY_SERVICE:
                // RESULT_OK checks availability again, which may prompt once more; any other
                // result closes the activity.
                if (resultCode == RESULT_OK) {
                    // Call again to verify the play services has been updated.
                    checkPlayServices();
                } else {
                    finish();
                }
                break;

            case REQUEST_CODE_HOME_LOCATION:
                if (resultCode == RESULT_OK) {
                    // data is read only on RESULT_OK. A returned geofence replaces the field and
                    // is saved; a null one is only logged.
                    final SystemGeofence geofence = data.getParcelableExtra(
                            "selected_system_geofence");
                    if (geofence != null) {
                        saveGeofenceToDB(geofence);
                    } else {
                        AppLog.d(TAG, "Received a null geofence object from Set Home Location activity");
                    }
                }
                break;

            // Scene selection or edit scene functionality.
            case REQUEST_CODE_SCENE_SELECTION:
                // The extra is only used as a signal. The geofence itself is reloaded from storage
                // with SystemGeofence.load, so the field picks up what the scene screen stored.
                if (resultCode == RESULT_OK && data.hasExtra("selected_system_geofence")) {
                    mSystemGeofence = SystemGeofence.load();
                }
                break;

            // Result of the sign-in screen started by mOnSignInClickListener; success continues to
            // the home location screen.
            case 8888:
                if (resultCode == RESULT_OK) {
                    goToNextScreen();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sends results reported through SceneSelectionIntentInterface into the same request-code
     * dispatch as this activity's own results.
     */
    @Override
    public void activityResultHelper(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Intent getSceneSelectionIntent() {
        // Carries the fragment's current geofence type and the shared geofence. Results under
        // REQUEST_CODE_SCENE_SELECTION reload the stored geofence.
        return new Intent(this, GeofenceSceneSelectionActivity.class)
                .putExtra("geofence_type", mGeofencingFragment.getGeofenceType())
                .putExtra("selected_system_geofence", mSystemGeofence);
    }

    /**
     * Registers the geofence if it is valid; otherwise removes it and deletes it once the removal succeeds.
     */
    private void registerGeofence() {
        // A valid geofence is added with no callback. An invalid one is removed and then deleted
        // on a background thread, but only when at least one removal result is not an exception.
        if (LocationUtils.isGeofenceValid(mSystemGeofence)) {
            // Register
            new TaskComposer(new AddGeofenceCallable(this, mSystemGeofence)).execute();
        } else {
            AppLog.d(TAG, "Removing geofence");
            new TaskComposer(new RemoveGeofenceCallable(this, mSystemGeofence))
                    .execute((result, allResultsAreExceptions) -> {
                        if (!allResultsAreExceptions) {
                            mSystemGeofence.delete();
                        }
                    }, TaskComposer.BACKGROUND_EXECUTOR);
        }
    }

    /**
     * Save geofence into the database.
     *
     * @param geofence the geofence to keep and save.
     */
    public void saveGeofenceToDB(final SystemGeofence geofence) {
        // The previous task, null on the first call, is stopped before a new one is made, since an
        // AsyncTask instance can run execute only once.
        GeneralHelper.stopTasks(mGeofenceSavingTask);
        mGeofenceSavingTask = new SaveGeofenceToDBAsyncTask();
        // The field is replaced before the save starts, so onBackPressed and
        // getSceneSelectionIntent work with the returned geofence.
        mSystemGeofence = geofence;
        mGeofenceSavingTask.execute(geofence);
    }

    /**
     * Returns geofence model.
     *
     * @return Geofence model.
     */
    public SystemGeofence getGeofence() {
        return mSystemGeofence;
    }

    @Override
    protected boolean isProjectLoadedSanityRequired() {
        return false;
    }
}
