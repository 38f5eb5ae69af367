/*
 * Runs the app's launch flow for handsets and tablets. On create it clears state left by any
 * earlier system and wires the landing buttons. Each resume first checks the EULA and usage-data
 * consent stored in default shared preferences, then moves on to the default system. For a real
 * system, a task chain connects, checks firmware and then downloads and parses the system XML;
 * demo mode skips the connection. Success opens the dashboard and finishes this screen, and every
 * error path opens the dashboard with a disconnect reason. The fields isConnecting, mScreenToLoad,
 * mSystemToLoad and isInBackground carry state between the asynchronous callbacks, and
 * isInBackground blocks launches while the activity is paused.
 */
package com.dradalor.lutronconnect.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AnalyticsHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationCache;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.BridgeIPAddressHelper;
import com.dradalor.lutronconnect.common.BridgeIPResponseManager;
import com.dradalor.lutronconnect.common.ConnectivityErrorHelper;
import com.dradalor.lutronconnect.common.DemoFavoriteHelper;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.MultiHomeHelper;
import com.dradalor.lutronconnect.common.StrategyStore;
import com.dradalor.lutronconnect.common.SystemCertificateManager;
import com.dradalor.lutronconnect.common.TimeclockHelper;
import com.dradalor.lutronconnect.common.asynctask.GetHomeListAsyncTask;
import com.dradalor.lutronconnect.common.asynctask.UserLogoutAsyncTask;
import com.dradalor.lutronconnect.common.callable.AuthorizationCallable;
import com.dradalor.lutronconnect.common.enums.BridgeFirmwareUpdateTypeEnum;
import com.dradalor.lutronconnect.common.enums.MoveToScreenEnum;
import com.dradalor.lutronconnect.common.persistence.ApplicationPreferences;
import com.dradalor.lutronconnect.common.persistence.DemoSystemStore;
import com.dradalor.lutronconnect.common.persistence.model.RemoteCredentialModel;
import com.dradalor.lutronconnect.common.utils.AuthUtils;
import com.dradalor.lutronconnect.common.utils.CompatUtils;
import com.dradalor.lutronconnect.common.zonehelper.tweaking.TweakingStrategy;
import com.dradalor.lutronconnect.communication.DeviceStatusCommunicator;
import com.dradalor.lutronconnect.communication.callable.CreateConnectionCallable;
import com.dradalor.lutronconnect.communication.callable.GetBridgeAccountInfoCallable;
import com.dradalor.lutronconnect.communication.callable.XmlDownloadAndParseException;
import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;
import com.dradalor.lutronconnect.communication.helper.BridgeAssociationInfoHelper;
import com.dradalor.lutronconnect.communication.telnetcommands.DeviceStatusCommandConstants;
import com.dradalor.lutronconnect.helper.sync.XMLDownloadAndParseHelper;
import com.dradalor.lutronconnect.listener.HomeListReceiver;
import com.dradalor.lutronconnect.listener.TelnetDisconnectReceiver;
import com.dradalor.lutronconnect.manager.AlertsManager;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.manager.GUIManager;
import com.dradalor.lutronconnect.manager.GeneralLEAPCommunicationManager;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SessionManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.manager.TrackableObjectManager;
import com.dradalor.lutronconnect.manager.XMLManager;
import com.dradalor.lutronconnect.manager.compatibility.CompatibilityManager;
import com.dradalor.lutronconnect.manager.compatibility.FirmwareUpdateHelper;
import com.dradalor.lutronconnect.manager.session.DemoSession;
import com.dradalor.lutronconnect.manager.status.StatusManager;
import com.dradalor.lutronconnect.model.CloudHVACUser;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.recommendation.AppGuideManager;
import com.dradalor.lutronconnect.service.HomeSyncService;
import com.dradalor.lutronconnect.tablet.activity.SettingMenuTabletActivity;
import com.dradalor.lutronconnect.voice.activity.VoiceIntegrationLandingScreenActivity;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.taskframework.interfaces.OnCompleteListener;
import com.dradalor.uicomponents.utils.ViewUtils;

import java.net.ConnectException;
import java.util.Collections;
import java.util.List;

/**
 * SplashScreenActivity is the root activity for both handsets and tablets.
 *
 * 1. The very first screen that the user sees when coming to the app is this.
 *
 * 2. Moreover it also provides to the user the following options to choose from: (handset version)
 *  a. Sign-In / Sign-Up
 *  b. Temporary Remote access.
 *  c. Access a Demo system
 *  d. Get help.
 */
public class SplashScreenActivity extends BaseHandsetActivity implements TelnetDisconnectReceiver, HomeListReceiver {

    private static final String TAG = SplashScreenActivity.class.getSimpleName();

    // --------------------------------------------------------------------------------
    //                         constants used for EULA agreement saving
    // --------------------------------------------------------------------------------
    private static final String PREFERENCE_EULA_VERSION_ACCEPTED = "preference_eula_code_accepted";

    /**
     * Version code of EULA this build accepts.
     */
    private static final int EULA_VERSION_TO_BE_ACCEPTED = 2;

    /**
     * Keys in the default shared preferences. Renaming either string makes stored answers
     * unreadable, so every user would see the EULA or usage-data screen again.
     */
    private static final String PREFERENCE_EULA_ACCEPTED = "eula_privacy_policy_accepted";
    private static final String PREFERENCE_USAGE_DATA_SCREEN_DECIDED = "usage_data_decided";
    /**
     * Measured in milliseconds from mXmlDownloadStartTime by addFakeDelayIfRequired.
     */
    private static final long MIN_WAIT_TIME_FOR_DISCONNECT = 1000; // Minimum expected wait time for disconnect event.

    /**
     * Set when an XML download starts. Cleared when it completes, on a disconnect, or when
     * continueAppFlow launches mScreenToLoad. While it is true, continueAppFlow does not call
     * loadFirstScreen, so resuming during a download does not start a second load.
     */
    private boolean isConnecting = false;
    private LinearLayout mEulaPrivacyPolicyView;
    private LinearLayout mUsageDataView;
    private TextView mPrivacyNoticeText;
    /**
     * Holds the landing buttons; showLandingScreenOptions toggles it.
     */
    private ViewGroup mViewGroupSetupButtons;

    /**
     * The screen to launch once the splash flow has finished.
     */
    private Intent mScreenToLoad;

    /**
     * The running download-and-parse job. It is cancelled before a new one starts, on disconnect
     * and in onDestroy.
     */
    private TaskComposer mXMLDLAndParserTaskComposer;

    /**
     * True while the activity is paused; no further screens are launched in that state.
     */
    private boolean isInBackground;

    /**
     * Created lazily by getSystemAuthManager so the authorization callbacks exist only once a home
     * list has been fetched.
     */
    private SystemCertificateManager mSystemAuthManager;
    /**
     * Kept so onDestroy can stop a home-list request that is still waiting.
     */
    private GetHomeListAsyncTask mHomeListAsyncTask;
    /**
     * The system being loaded, set by loadFirstScreen or by the authorization callback.
     * handleFirmwareUpdateStatus reads it because the firmware result does not carry the system.
     */
    private ProcessorSystem mSystemToLoad = null;

    /**
     * Logs the user out when the logout option of the server error dialog is chosen.
     */
    private final DialogInterface.OnClickListener mOnLogoutOptionSelectListener = (dialog, which) -> doLogout();

    /**
     * Retry asks for the home list again with the access token stored at the time of the click.
     */
    private final DialogInterface.OnClickListener mOnRetryOptionSelectListener =
        (dialog, which) -> getHomeListFromServer(SystemManager.getInstance().getAccessToken());
    /**
     * Stays 0 until the first download starts, so a disconnect before then is never delayed: now
     * minus 0 is far above 1000 ms.
     */
    private long mXmlDownloadStartTime;

    /**
     * Runs once per activity instance. Leftover system state is torn down before anything else
     * reads it, and the consent check and loading wait for onResumeOverridden.
     */
    @Override
    protected void onCreateOverridden(final Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        AppLog.d(TAG + " onCreate");
        setContentView(R.layout.layout_home_screen);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        DradalorAnalytics.setProfileAttribute("Product Type", getString(R.string.app_name));
        // With readAgain false, preference defaults from the settings XML are written only if they
        // have not been applied before, so user choices are kept.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);
        // Resets singletons from any system loaded earlier, so the load that follows starts from a
        // clean state.
        systemTearDown();
        if (ConnectApplication.isTablet()) {
            tabletSystemTearDown();
        }
        // Send platform and smart device analytics data on application create
        AnalyticsHelper.getInstance().platformAndSmartDeviceDetails(this);
        GUIManager.getInstance().setLocale(CompatUtils.getLocale(this));

        // Keeps the display on while connecting and loading, which can take a while.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Start initializing the views.
        mViewGroupSetupButtons = findViewById(R.id.view_group_setup_buttons);
        Button signInSignUpButton = findViewById(R.id.btn_home_screen_sign_in_sign_up);
        Button tempAccessButton = findViewById(R.id.btn_home_screen_temp_access);
        Button demoButton = findViewById(R.id.btn_home_screen_demo);
        Button helpButton = findViewById(R.id.btn_landing_screen_help);

        mEulaPrivacyPolicyView = findViewById(R.id.view_eula_privacy_policy);
        mUsageDataView = findViewById(R.id.view_usage_data);
        mPrivacyNoticeText = findViewById(R.id.privacy_notice_footer);

        // Starts a background check only. The landing UI is set up without waiting for its result.
        shouldTryRemotePairing();

        // initialize button listeners
        tempAccessButton.setOnClickListener(v -> {
            Intent intentRemoteAccess = new Intent(SplashScreenActivity.this, TemporaryAccessActivity.class);
            launchIntentAndKeepSplash(intentRemoteAccess);
        });

        // Without a network only a dialog is shown. Otherwise the stored access token is cleared
        // before sign-in opens, and the splash stays underneath.
        signInSignUpButton.setOnClickListener(v -> {
            if (GeneralHelper.isNetworkAvailable(SplashScreenActivity.this)) {
                SystemManager.getInstance().storeAccessToken(null);
                Intent intentRemoteAccess = new Intent(SplashScreenActivity.this, RemoteSignInActivity.class);
                launchIntentAndKeepSplash(intentRemoteAccess);
            } else {
                GUIHelper.makeGenericDialogWindow(SplashScreenActivity.this, getString(R.string.alert_message_no_connection));
            }
        });

        // Creates a system with ID 2 and stores it as the default in a DemoSystemStore limited to
        // that one ID. A DemoSession is pushed, then loadFirstScreen runs; in demo mode it goes
        // straight to the XML download with no connection step.
        demoButton.setOnClickListener(v -> {
            // Make sure the default system is set to demo
            ProcessorSystem demoSystem = new ProcessorSystem();
            demoSystem.setID(2);
            new DemoSystemStore(getApplicationContext(), Collections.singletonList(2)).setDefaultSystem(demoSystem);
            SessionManager.getInstance().push(new DemoSession(getApplicationContext()));
            loadFirstScreen();
        });

        helpButton.setOnClickListener(v -> {
            Intent intentHelp = new Intent(SplashScreenActivity.this, HelpScreenActivity.class);
            // Opens help with log fetching turned off.
            intentHelp.putExtra("keyFetchBridgeLogs", false);
            launchIntentAndKeepSplash(intentHelp);
        });


        // Sends a consent left pending earlier again, using the current usage-data setting.
        if (ApplicationPreferences.isUsageDataConsentPending()) {
            AuthUtils.sendUsageDataConsent(getApplicationContext(), GUIHelper.shouldSendUsageData());
        }

    }

    /**
     * When the default system wants remote pairing, asks for bridge account info on the background
     * executor. The result's first element must be a Pair of a credential list and an
     * AccountInfoEnum. Any other shape, or a failure of every task, is ignored. With no default
     * system the exception is logged and nothing is requested.
     */
    private void shouldTryRemotePairing() {
        try {
            ProcessorSystem defaultSystem = SystemManager.getInstance().getDefaultSystem();
            if (defaultSystem.shouldTryRemotePairing()) {

                // The listener runs on the background executor, not the UI thread.
                new TaskComposer(new GetBridgeAccountInfoCallable()).execute((result, allResultsAreExceptions) -> {

                    Pair pair = null;
                    if (!allResultsAreExceptions && (result.get(0) instanceof Pair)) {
                        pair = (Pair) result.get(0);
                    }

                    if (pair != null && (pair.second instanceof BridgeAssociationInfoHelper.AccountInfoEnum)) {
                        List<RemoteCredentialModel> credentials = null;
                        // The credentials stay null when the list is empty or its first element is
                        // not a RemoteCredentialModel; null is then passed on as is.
                        if (pair.first instanceof List && ((List) pair.first).size() > 0 && ((List) pair.first).get(0) instanceof RemoteCredentialModel) {
                            credentials =  (List<RemoteCredentialModel>) pair.first;
                        }

                        BridgeAssociationInfoHelper.AccountInfoEnum assocInfo = (BridgeAssociationInfoHelper.AccountInfoEnum) pair.second;

                        switch (assocInfo) {

                            // Both statuses save the credentials under the default system's MAC
                            // address and make that system the default again.
                            case AccountAlreadyAssociated :
                            case SignedIn : {
                                String macAddress = defaultSystem.getMacAddress();
                                SystemManager.getInstance().addOrUpdateSystemAndSetAsDefault(getApplicationContext(), credentials, macAddress, null);
                                break;
                            }

                            default :
                                AppLog.d(TAG, "Default : Remote pairing not done. Bridge association status received " + assocInfo.name());
                                break;
                        }
                    }

                }, TaskComposer.BACKGROUND_EXECUTOR);
            }
        } catch (SystemNotLoadedException e) {
            AppLog.e(e);
        }
    }


    /**
     * Registers for disconnect events only outside demo mode, matching onPause. isInBackground is
     * cleared before the flow runs, so the flow's callbacks may launch screens again.
     */
    @Override
    protected void onResumeOverridden() {
        super.onResumeOverridden();
        if (!ApplicationModeHelper.isDemoMode()) {
            TelnetManager.getInstance().addTelnetDisconnectReceiver(this);
        }
        isInBackground = false;
        // Nothing continues until both the EULA and the usage-data choice are settled. Their
        // accept buttons call continueAppFlow themselves.
        if (checkIfUserAcceptedEULA()) {
            continueAppFlow();
        }
    }

    /**
     * Continue the app flow. Possible outcomes here are launching remote access with code flow,
     * connecting to a system or just launching the previously made intent.
     */
    private void continueAppFlow() {
        // All extras are passed to the code-entry screen, and then the key is removed. Without the
        // removal, every later resume would open that screen again.
        if (getIntent().hasExtra("remote_access_otp")) {
            Intent intentRemoteAccessWithCode = new Intent(this, RemoteAccessWithCodeActivity.class);
            intentRemoteAccessWithCode.putExtra("theme_id", R.style.AppThemeSetup_WithActionBar);
            intentRemoteAccessWithCode.putExtras(getIntent());
            launchIntentAndKeepSplash(intentRemoteAccessWithCode);
            getIntent().removeExtra("remote_access_otp");
            return;
        }

        /*
         * If we have an intent to launch then hand control off back to them. If we don't
         * know what to show then go to the home screen.
         */
        if (mScreenToLoad != null) {
            isConnecting = false;
            launchIntentAndClearSplash();
        } else if (!isConnecting) {
            loadFirstScreen();
        }
    }

    /**
     * Cleanup state associated with any running systems
     */
    private static void systemTearDown() {

        /* Stop running tweaking scenes */
        TweakingStrategy tweakingStrategy = (TweakingStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL);
        if (tweakingStrategy != null) {
            tweakingStrategy.stopTweaking();
        }

        /* Exit leveling mode */
        GUIManager.getInstance().setLevelEditingState(false);

        /* Clear all telnet event listeners */
        TelnetManager.getInstance().clearAllListeners();
        BuilderManager.getInstance().reset();
        AlertsManager.getInstance().reset();
        TimeclockHelper.reset();
        DeviceStatusCommunicator.getInstance().reset();
        BridgeIPResponseManager.getInstance().reset();
        ApplicationCache.getInstance().setBridgeUpdateRequired(false);
        GeneralLEAPCommunicationManager.getInstance().reset();
    }

    /**
     * Only tablets keep a selected schedule, so only they clear it.
     */
    private static void tabletSystemTearDown(){
        GUIManager.getInstance().setSelectedSchedule(null);
    }

    /**
     * Launch the intent found during flow building and conclude this activity. The home opens, so
     * its home list is synced with the account (the service stops at once outside remote account
     * mode).
     */
    private void launchIntentAndClearSplash() {
        startService(new Intent(this, HomeSyncService.class));
        startActivity(mScreenToLoad);
        finish();
    }

    /**
     * The splash stays on the back stack. Coming back here runs onResumeOverridden and continues
     * the flow again.
     */
    private void launchIntentAndKeepSplash(final Intent intent) {
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!ApplicationModeHelper.isDemoMode()) {
            TelnetManager.getInstance().removeTelnetDisconnectReceiver(this);
        }
        isInBackground = true;
    }

    /**
     * Checks if the user has ever accepted EULA and privacy policy.
     * If yes then just return true and log the news else stop the flow and ask user
     * to accept the EULA and privacy policy.
     *
     * @return true if the user has accepted the EULA/privacy policy else return false.
     */
    private boolean checkIfUserAcceptedEULA() {
        AppLog.d(TAG, "Checking if Eula/privacy policy already accepted");

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        boolean isGeneralEULAAccepted = sharedPrefs.getBoolean(PREFERENCE_EULA_ACCEPTED, false);

        boolean isUsageDataAgreementDecided = sharedPrefs.getBoolean(PREFERENCE_USAGE_DATA_SCREEN_DECIDED, false);

        if (isGeneralEULAAccepted) {
            // This is user who have previously accepted the EULA.
            boolean updatedEULAAccepted = updatedEULAAccepted();

            if (!updatedEULAAccepted) {
                AppLog.d(TAG, "Base EULA accepted but updated EULA not accepted");
                setupEulaView(getString(R.string.eula_header_text_updated));
                return false;
            } else {
                AppLog.d(TAG, "Base EULA and Update EULA accepted");
                mEulaPrivacyPolicyView.setVisibility(View.GONE);
                if (isUsageDataAgreementDecided) {
                    AppLog.d(TAG, "Usage data screen already accepted.");
                    mUsageDataView.setVisibility(View.GONE);
                    return true;
                } else {
                    AppLog.d(TAG, "Usage data screen has not been previously accepted");
                    setupUsageDataView();
                    return false;
                }
            }
        } else {
            AppLog.d(TAG, "Base EULA not accepted. Showing the EULA");
            setupEulaView();
        }

        return false;
    }

    /**
     * Checks if the user has accepted the latest EULA/privacy policy.
     *
     * @return true if latest EULA/privacy policy has been accepted else return false.
     */
    private boolean updatedEULAAccepted() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        int acceptedEULAID = sharedPrefs.getInt(PREFERENCE_EULA_VERSION_ACCEPTED, 0);
        return acceptedEULAID == EULA_VERSION_TO_BE_ACCEPTED;
    }

    /**
     * A method used to display a setup view for user to accept the EULA/privacy policy (in
     * case they haven't done so before)
     */
    private void setupEulaView() {
        setupEulaView(getString(R.string.eula_privacy_policy_header));
    }

    /**
     * A method used to display a setup the view which can be used by the users to agree with the
     * requirements of the EULA and Privacy policy.
     *
     * @param strHeader TextView header String which will be composed in  UI
     *
     */
    private void setupEulaView(final String strHeader) {

        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        mEulaPrivacyPolicyView.setVisibility(View.VISIBLE);
        mUsageDataView.setVisibility(View.GONE);

        TextView eulaHeaderView = mEulaPrivacyPolicyView.findViewById(R.id.eula_header);
        GUIHelper.underLineTextView(eulaHeaderView);

        ViewUtils.addLink(mPrivacyNoticeText, getString(R.string.privacy_policy_header), GeneralHelper.getPrivacyUrl(getApplicationContext()));
        mPrivacyNoticeText.setLinkTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_color_white));
        TextView eulaTextView = mEulaPrivacyPolicyView.findViewById(R.id.eula_privacy_policy_intro_header);
        eulaTextView.setText(strHeader);

        showLandingScreenOptions(false);

        Button acceptLicenseButton = findViewById(R.id.btn_license_accept_all);
        acceptLicenseButton.setOnClickListener(v -> {
            // The same editor is applied again further down to add the decided flag. A second
            // apply also writes the values that are already set.
            final SharedPreferences.Editor prefs = sharedPrefs.edit();
            prefs.putBoolean(PREFERENCE_EULA_ACCEPTED, true);
            prefs.putInt(PREFERENCE_EULA_VERSION_ACCEPTED, EULA_VERSION_TO_BE_ACCEPTED);
            prefs.apply();

            mEulaPrivacyPolicyView.setVisibility(View.GONE);

            if (GeneralHelper.isExplicitOptInRequired(getApplicationContext())
                && !sharedPrefs.getBoolean(PREFERENCE_USAGE_DATA_SCREEN_DECIDED, false)) {
                GUIHelper.setUsageDataOptOut(getApplicationContext(), true);
                setupUsageDataView();
            } else {
                if (!sharedPrefs.getBoolean(PREFERENCE_USAGE_DATA_SCREEN_DECIDED, false)) {
                    AuthUtils.sendUsageDataConsent(getApplicationContext(), GUIHelper.shouldSendUsageData());
                    prefs.putBoolean(PREFERENCE_USAGE_DATA_SCREEN_DECIDED, true);
                    prefs.apply();
                }
                continueAppFlow();
            }

        });

    }

    /**
     * The usage-data choice is recorded only when Continue is pressed. A checked box means opted
     * in, so the opt-out setting is stored as its inverse. The consent is then sent, the decided
     * flag saved and the flow resumed.
     */
    private void setupUsageDataView() {
        AppLog.d(TAG, "setting up Usage data screen");
        mUsageDataView.setVisibility(View.VISIBLE);
        CheckBox usageDataCheckbox = findViewById(R.id.chk_usage_data);
        TextView infoDialogHelpMsgTextView = findViewById(R.id.tv_change_usage_data_info);

        // The label names the settings help and privacy settings entries where the choice can be
        // changed later.
        String changeUsageDataInfo = String.format(getString(R.string.label_change_usage_setting), getString(R.string.settings_help), getString(R.string.lbl_privacy_settings));

        infoDialogHelpMsgTextView.setText(changeUsageDataInfo);

        Button btnUsageDataContinue = findViewById(R.id.btn_continue);

        btnUsageDataContinue.setOnClickListener(v -> {
            AppLog.d(TAG, "usage data screen accepted with usage data checked: " + usageDataCheckbox.isChecked());
            GUIHelper.setUsageDataOptOut(getApplicationContext(), !usageDataCheckbox.isChecked());
            AuthUtils.sendUsageDataConsent(getApplicationContext(), usageDataCheckbox.isChecked());
            mUsageDataView.setVisibility(View.GONE);
            final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            final SharedPreferences.Editor prefs = sharedPrefs.edit();
            prefs.putBoolean(PREFERENCE_USAGE_DATA_SCREEN_DECIDED, true);
            prefs.apply();
            continueAppFlow();
        });
    }

    /**
     * EULA header click listener to display end user license agreement
     * in a dialog.
     *
     * @param v this view.
     */
    public void onEulaHeaderClicked(final View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.eula_header);
        builder.setCancelable(true);
        builder.setMessage(GeneralHelper.readAsset("EULA", this));
        AlertDialog mEULADialog = builder.create();
        mEULADialog.show();
    }

    /**
     * Shows landing options only if showOptions is true
     *
     * @param showOptions to show the landing options
     */
    private void showLandingScreenOptions(final boolean showOptions) {
        if (showOptions) {
            mViewGroupSetupButtons.setVisibility(View.VISIBLE);
        } else {
            mViewGroupSetupButtons.setVisibility(View.GONE);
        }
    }

    /**
     * This method is used in handling different scenarios. At any point of time if we are required to re load a system or launch the screen
     * from the beg ,then we should be calling back to this method.
     */
    private void loadFirstScreen() {
        if (isFinishing()) {
            return;
        }

        if (shouldReSignInToFetchAccessToken()) {
            Intent intentReSignIn = new Intent(this, RemoteSignInActivity.class);
            intentReSignIn.putExtra("extra_forced_re_log_in", true);
            launchIntentAndKeepSplash(intentReSignIn);
        } else {
            // Null means there is no default system. The helper has already shown the landing
            // options or started the home-list request.
            mSystemToLoad = getDefaultSystemIfAnyOrHandleFlow();
            if (mSystemToLoad == null) {
                // No default system; the flow has already been handled
                return;
            }

            // Connect to our system and load project
            if (ApplicationModeHelper.isDemoMode()) {
                downloadAndParseXml(mSystemToLoad);
            } else {
                connectAndVerifyCompatibility(mSystemToLoad);
            }
        }

    }

    /**
     * Chains three steps, with the listener on the UI thread. The first shows progress, refreshes
     * remote credentials on the side and returns the connection task. A firmware check follows.
     * Only the first result is read: a ConnectException means NO_CONNECTION, a
     * BridgeFirmwareUpdateTypeEnum is handled as is, and anything else, even an empty result,
     * counts as UNKNOWN. UNKNOWN still leads to the download.
     */
    private void connectAndVerifyCompatibility(final ProcessorSystem system) {
        TaskComposer connectAndVerifyCompatibilityComposer = new TaskComposer();

        connectAndVerifyCompatibilityComposer.followWith(false, (List output) -> {
            showProgressDialog(R.string.connecting_to_system);
            if(isRemoteAccessCapable(system)) {
                // The credential refresh is not awaited; the connection starts at once.
                getUpdatedRemoteCredentialsOfSystem(system);
            } else {
                AppLog.d(LOGGER_TAG, "Not fetching remote creds because current system is not remote access capable.");
            }
            return Collections.singletonList(new CreateConnectionCallable());
        });

        connectAndVerifyCompatibilityComposer.followWith(false, FirmwareUpdateHelper.getFirmwareUpdateRequiredTask(this));

        OnCompleteListener connectivityErrorHandler = (result, allResultsAreExceptions) -> {
            if(!CommonUtils.isNullOrEmpty(result)) {
                if(result.get(0) instanceof ConnectException) {
                    hideProgressDialog();
                    handleNoConnection(ConnectivityErrorEnum.NO_CONNECTION);
                } else if(result.get(0) instanceof BridgeFirmwareUpdateTypeEnum) {
                    handleFirmwareUpdateStatus((BridgeFirmwareUpdateTypeEnum) result.get(0));
                } else {
                    handleFirmwareUpdateStatus(BridgeFirmwareUpdateTypeEnum.UNKNOWN);
                }
            } else {
                handleFirmwareUpdateStatus(BridgeFirmwareUpdateTypeEnum.UNKNOWN);
            }
        };

        connectAndVerifyCompatibilityComposer.execute(connectivityErrorHandler, TaskComposer.UI_THREAD_EXECUTOR);
    }

    /**
     * Two power-cycle or firmware cases stop with an OBSOLETE_LEAP error screen. The firmware case
     * also sets the bridge-update flag. Update assistance sets that flag and still loads. UNKNOWN
     * and all other values simply load mSystemToLoad.
     */
    private void handleFirmwareUpdateStatus(BridgeFirmwareUpdateTypeEnum updateErrorType) {
        AppLog.i(TAG, "onFirmwareUpdateRequired called with updateErrorType set to " + updateErrorType);
        switch (updateErrorType) {
            case MIN_LEAP_POWER_CYCLE_BRIDGE:
                handleNoConnection(ConnectivityErrorEnum.OBSOLETE_LEAP_VERSION);
                break;
            case MIN_LEAP_FIRMWARE_UPDATE_REQUIRED:
                ApplicationCache.getInstance().setBridgeUpdateRequired(true);
                handleNoConnection(ConnectivityErrorEnum.OBSOLETE_LEAP_VERSION_ASSISTANCE_REQUIRED);
                break;
            case UPDATE_ASSISTANCE_REQUIRED:
                ApplicationCache.getInstance().setBridgeUpdateRequired(true);
                downloadAndParseXml(mSystemToLoad);
                break;
            default:
                downloadAndParseXml(mSystemToLoad);
                break;
        }
    }

    /**
     * Marks the load as running, drops any stale target screen, hides the landing buttons and
     * cancels an older job. The download starts only when no connectivity error is already known;
     * otherwise that error is reported straight away. mScreenToLoad is set on success, and
     * isConnecting is cleared on every completion.
     */
    private void downloadAndParseXml(final ProcessorSystem currentSystem) {

        isConnecting = true;
        mScreenToLoad = null;
        showLandingScreenOptions(false);

        if (mXMLDLAndParserTaskComposer != null) {
            mXMLDLAndParserTaskComposer.cancel();
            mXMLDLAndParserTaskComposer = null;
            AppLog.i(TAG, "Old callable is cancelled");
        }

        ConnectivityErrorEnum currentConnectivityErrorStatus = ConnectivityErrorHelper.getCurrentConnectivityErrorStatus();

        if (currentConnectivityErrorStatus == ConnectivityErrorEnum.NONE) {
            // The start time lets addFakeDelayIfRequired tell how soon after this a disconnect
            // arrived.
            mXmlDownloadStartTime = System.currentTimeMillis();
            // Zones and buttons are preloaded only for a real system, by its ID.
            if(currentSystem != null && !ApplicationModeHelper.isDemoMode()) {
                TrackableObjectManager.getInstance().loadZonesAndButtons(currentSystem.getID());
            }
            // The progress callback may arrive off the UI thread, so the dialog update is posted
            // to it.
            mXMLDLAndParserTaskComposer = new XMLDownloadAndParseHelper().getTaskToDownloadAndParseXML(this, currentSystem,
                (descriptionId) -> runOnUiThread(() -> showProgressDialog(descriptionId)));
            mXMLDLAndParserTaskComposer.execute(new OnCompleteListener() {
                @Override
                public void onComplete(List result, boolean allResultsAreExceptions) {
                    hideProgressDialog();
                    // Success is only possible when at least one task returned a value.
                    if (!allResultsAreExceptions) {
                        if (!isFinishing()) {
                            AppLog.d(TAG + "XMLDLAndParserTaskComposer No errors present. Going to load system.");
                            if (CompatibilityManager.isXMLMonitoringSupported()) {
                                XMLManager.enableXMLMonitoring();
                            }
                            if (CloudHVACUser.getInstance().loginToAllSavedThermostatServices(SplashScreenActivity.this)) {
                                AppLog.d(TAG + " logging in to cloud thermostat services now");
                            }
                            if (ConnectApplication.isTablet()) {
                                AppLog.d("stuffGuiLoaderWasDoing- is a tablet");
                                try {
                                    GUIManager.getInstance().setLastStateObject(
                                        ProjectManager.getInstance().getDefaultProject().getRootArea());
                                } catch (SystemNotLoadedException e1) {
                                    AppLog.d("stuffGuiLoaderWasDoing- system not loaded!");
                                }
                            }
                            // The target is set before the isInBackground check. If the activity
                            // is paused now, continueAppFlow launches it on resume.
                            mScreenToLoad = new Intent(SplashScreenActivity.this, DashboardActivity.class);
                            BuilderManager.getInstance().cancelSession();
                            // Status, alerts, device status requests and tips start only while
                            // this screen is in front.
                            if (!isInBackground) {
                                AppLog.d("StatusDebug.", "initializing because of splash screen");
                                // Initialize status manager since a valid connection has been found (needed to get button and zone states)
                                StatusManager.getInstance().initialize();
                                if (ApplicationModeHelper.isDemoMode()) {
                                    // Only load demo favorite information if it's demo mode
                                    DemoFavoriteHelper.setDemoFavoritesIfNeeded(SplashScreenActivity.this);
                                } else {
                                    // Initialize alerts manager
                                    AlertsManager.getInstance().initialize();
                                    // request the status of all devices
                                    TelnetManager.getInstance().sendCommands(DeviceStatusCommandConstants.getStatusForAllDevices());
                                    BridgeIPResponseManager.getInstance().intialize();
                                    //Send Bridge IP Address Request on getting the first connection
                                    BridgeIPAddressHelper.sendBridgeIPAddressRequest();
                                }
                                // The stored first-connection time is replaced, and the app guide
                                // initialized, only when now is earlier than the stored value.
                                long currentSystemFirstConnectionTime = System.currentTimeMillis();
                                if (currentSystemFirstConnectionTime < ApplicationCache.getInstance().getTimeFirstConnectedToAnySystem(SplashScreenActivity.this)) {
                                    ApplicationCache.getInstance().setTimeFirstConnectedToAnySystem(SplashScreenActivity.this, currentSystemFirstConnectionTime);
                                    AppGuideManager.initialize(getApplicationContext());
                                }
                                AppGuideManager.getInstance().handleTips(System.currentTimeMillis());
                                // Marks the tip named by the launching intent as received.
                                if(getIntent().hasExtra("tip_uid")){
                                    AppGuideManager.getInstance().tipReceivedByUser(getIntent().getStringExtra("tip_uid"));
                                }
                                // A VOICE target opens settings on large tablets, with the
                                // intent's extras passed on, and the voice landing screen
                                // elsewhere. The key is removed so the jump happens only once. The
                                // back stack is built from the target's parent stack, and the
                                // method returns, so neither the dashboard nor HomeSyncService is
                                // started here.
                                if (getIntent().hasExtra("move_to_screen")) {
                                    MoveToScreenEnum moveToTarget = (MoveToScreenEnum) getIntent().getSerializableExtra("move_to_screen");
                                    switch (moveToTarget) {
                                        case VOICE:
                                            Intent mainMenuActivityIntent;
                                            if (ConnectApplication.isLargeTablet()) {
                                                mainMenuActivityIntent = new Intent(SplashScreenActivity.this, SettingMenuTabletActivity.class);
                                                mainMenuActivityIntent.putExtras(getIntent());
                                            } else {
                                                mainMenuActivityIntent = new Intent(SplashScreenActivity.this, VoiceIntegrationLandingScreenActivity.class);
                                            }
                                            getIntent().removeExtra("move_to_screen");
                                            /*
                                            * To add all the activities which comes before Voice Integration in the Back Stack (along with it),
                                            *  so that when the user taps on the Back arrow, he lands on app's main dashboard.
                                            * */
                                            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(SplashScreenActivity.this);
                                            AppLog.d(LOGGER_TAG, "Starting activities for configuring Voice Aliases");
                                            taskStackBuilder.addNextIntentWithParentStack(mainMenuActivityIntent).startActivities();
                                            finish();
                                            return;
                                        default:
                                            break;
                                    }
                                }
                                AppLog.d("Launching Home Glance");
                                // The Home Glance activity must have extras if we are responding to a system notification / normal fowarding flow
                                mScreenToLoad.putExtras(getIntent());
                                launchIntentAndClearSplash();
                            }
                        }
                    } else if (!CommonUtils.isNullOrEmpty(result) && result.get(0) instanceof XmlDownloadAndParseException) {
                        XmlDownloadAndParseException errorMessage = (XmlDownloadAndParseException) result.get(0);
                        AppLog.d(TAG + "XMLDLAndParserTaskComposer Error present. Going to homeglance with error type: " + errorMessage.getError().name());
                        handleNoConnection(errorMessage.getError());
                    } else {
                        handleNoConnection(ConnectivityErrorEnum.NO_CONNECTION);
                    }
                    isConnecting = false;
                }
            }, TaskComposer.UI_THREAD_EXECUTOR);
        } else {
            // A known connectivity error skips the download and goes straight to the dashboard's
            // error state.
            handleNoConnection(currentConnectivityErrorStatus);
        }
    }

    /**
     * Requests the system's remote credentials with the current access token and MAC address on
     * the background executor. On success the system is updated with them, keeping its URL and
     * display name. A failure of every task is only logged, and the connection goes on either way.
     */
    private void getUpdatedRemoteCredentialsOfSystem(final ProcessorSystem system) {
        TaskComposer tempTaskComposer = new TaskComposer(
            new AuthorizationCallable(
                SystemManager.getInstance().getAccessToken(),
                system.getMacAddress(),
                null,
                false));

        tempTaskComposer.execute((remoteCredentialsResult, allAreExceptions) -> {
            if (allAreExceptions) {
                AppLog.i(LOGGER_TAG, "Unable to receive remote credentials.");
            } else {
                AppLog.i(LOGGER_TAG, "Number of credentials associated with the system is " + remoteCredentialsResult.size());
                SystemManager.getInstance().addOrUpdateSystem(
                    getApplicationContext(),
                    remoteCredentialsResult,
                    system.getMacAddress(),
                    system.getUrl(),
                    false,
                    system.getDisplayName(getApplicationContext()));
            }
        }, TaskComposer.BACKGROUND_EXECUTOR);

    }

    /**
     * With no saved local system, the landing buttons are the only way forward.
     */
    private void handleNoSystemSaved() {
        AppLog.i(TAG, "No system saved");
        showLandingScreenOptions(true);
    }
    /**
     * Does nothing while paused or when the reason is null. A default system that wants remote
     * pairing is always reported as NO_ACCOUNT, whatever the error was. The socket is closed, the
     * project is lazily loaded and the dashboard opens with the reason under "disconnect_reason";
     * the splash is finished.
     */
    private void handleNoConnection(ConnectivityErrorEnum connectivityErrorTypeToReport) {

        //If Splash Screen is in background, Homeglance is not launched.
        if (isInBackground || connectivityErrorTypeToReport == null) {
            return;
        }

        AppLog.i(TAG, "handleNoConnection called with error type : " + String.valueOf(connectivityErrorTypeToReport));

        try {
            ProcessorSystem defaultSystem = SystemManager.getInstance().getDefaultSystem();
            if (defaultSystem.shouldTryRemotePairing()) {
                connectivityErrorTypeToReport = ConnectivityErrorEnum.NO_ACCOUNT;
            }
        } catch (SystemNotLoadedException e) {
            AppLog.e(e);
        }

        // Clean up the socket in case we were previously connected and we were unable to
        // reconnect, don't want to tie up the socket if possible
        TelnetManager.getInstance().disconnectFromSocket();
        // Bring up the Home glance if we are disconnected
        Intent intentDashboardActivity = new Intent(this, DashboardActivity.class);
        intentDashboardActivity.putExtra("disconnect_reason", connectivityErrorTypeToReport);
        mScreenToLoad = intentDashboardActivity;
        ProjectManager.getInstance().lazyLoadProject();
        launchIntentAndClearSplash();
    }

    /**
     * Left empty so the splash is not re-themed.
     */
    @Override
    protected void updateTheme() {
        // The splash screen keeps its layout theme.
    }

    /**
     * Cancels a download that is still running and stops the home-list request, so neither
     * finishes after this activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.d(TAG + " onDestroy");
        stopXMLDownloadTask();
        // Clear already running task which may be waiting on internet availability.
        GeneralHelper.stopTasks(mHomeListAsyncTask);
    }

    /**
     * Only a job that is not yet complete is cancelled, and its progress dialog is hidden first.
     */
    private void stopXMLDownloadTask() {
        if (mXMLDLAndParserTaskComposer != null && !mXMLDLAndParserTaskComposer.isComplete()) {
            hideProgressDialog();
            mXMLDLAndParserTaskComposer.cancel();
        }
    }

    @Override
    public synchronized void telnetDisconnected(final ConnectivityErrorEnum disconnectReason) {
        AppLog.d(TAG + " telnetDisconnected");
        if (isInBackground || isFinishing()) {
            // Activity is in the background or finishing.
            // Do not load another Activity.
            return;
        } else {
            //We often get disconnect event immediately after connection is established, in that cases
            //we don't want to handle disconnect event. Hence, add fake delay if required.
            addFakeDelayIfRequired();
            isConnecting = false;
            stopXMLDownloadTask();
            handleNoConnection(disconnectReason);
        }
    }

    @Override
    protected boolean isProjectLoadedSanityRequired() {
        return false;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 8888 with RESULT_OK starts the loading flow again.
        if (resultCode == RESULT_OK && requestCode == 8888) {
            // Restart the loading flow after a successful result.
            loadFirstScreen();
        }
    }

    /**
     * Returns the default system, or null after handling its absence. A remote account hides the
     * landing buttons and fetches the home list with the stored token; its result arrives through
     * the HomeListReceiver callbacks. A local account shows the landing buttons.
     */
    private ProcessorSystem getDefaultSystemIfAnyOrHandleFlow() {
        ProcessorSystem defaultSystem = null;
        try {
            defaultSystem = SystemManager.getInstance().getDefaultSystem();
        } catch (SystemNotLoadedException ex) {
            if (ApplicationModeHelper.isRemoteAccountMode()) {
                // Try to find the home list and determine what type of system is associated with the account
                showLandingScreenOptions(false);
                String accessToken = SystemManager.getInstance().getAccessToken();
                getHomeListFromServer(accessToken);
            } else {
                // This is a local account
                handleNoSystemSaved();
            }
        }
        return defaultSystem;
    }

    /**
     * True when the default system is remote-capable and the stored access token is null or empty.
     */
    private boolean shouldReSignInToFetchAccessToken() {
        return isDefaultSystemAssociateToRemoteLogin() && TextUtils.isEmpty(SystemManager.getInstance().getAccessToken());
    }

    /**
     * False when no system is loaded or the default is null.
     */
    private boolean isDefaultSystemAssociateToRemoteLogin() {
        try {
            final ProcessorSystem system = SystemManager.getInstance().getDefaultSystem();
            return system != null && isRemoteAccessCapable(system);
        } catch (SystemNotLoadedException e) {
            AppLog.e(e);
        }
        return false;
    }

    /**
     * Remote capability is a case-insensitive match of the user ID with "user_id_remote". A null
     * ID gives false.
     */
    private boolean isRemoteAccessCapable(final ProcessorSystem system) {
        return (system.getUserID() != null && system.getUserID().equalsIgnoreCase("user_id_remote"));
    }

    /**
     * This activity is both the context and the HomeListReceiver, so the result comes back to the
     * on*Received methods below.
     */
    private void getHomeListFromServer(final String accessToken) {
        mHomeListAsyncTask = new GetHomeListAsyncTask(this, accessToken, this);
        mHomeListAsyncTask.execute();
    }

    /**
     * Created once and reused. A system authorized after the certificate download goes into the
     * normal connect-and-check chain, and the logout option signs the user out.
     */
    private SystemCertificateManager getSystemAuthManager() {
        if (mSystemAuthManager == null) {
            mSystemAuthManager = new SystemCertificateManager(this, new SystemCertificateManager.OnSystemAuthorizationListener() {
                @Override
                public void onAuthorizedSystem(final ProcessorSystem system) {
                    mSystemToLoad = system;
                    connectAndVerifyCompatibility(mSystemToLoad);
                }

                @Override
                public void onLogoutOptionClicked() {
                    doLogout();
                }
            });
        }
        return mSystemAuthManager;
    }

    @Override
    public void onNoHomeReceived() {
        MultiHomeHelper.showNoHomePopup(this);
    }

    @Override
    public void onSingleHomeReceived(final ProcessorSystem system) {
        getSystemAuthManager().downloadCertificatesWithoutUserInteraction(system);
    }

    @Override
    public void onMultiHomeReceived(final List<ProcessorSystem> homes) {
        MultiHomeHelper.launchMultiHomeScreen(this);
    }

    /**
     * Shows a server-not-responding dialog with retry and logout options.
     */
    @Override
    public void onHomeListFetchingError() {
        GUIHelper.showServerNotRespondingDialog(this, mOnRetryOptionSelectListener, mOnLogoutOptionSelectListener);
    }

    /**
     * Logs the user out of the current session and shows the landing screen options again.
     */
    private void doLogout() {
        final UserLogoutAsyncTask userLogoutAsyncTask = new UserLogoutAsyncTask(this, () -> {
            if (!isFinishing()) {
                showLandingScreenOptions(true);
            }
        });
        userLogoutAsyncTask.execute();
    }

    /**
     * If we got onNoConnection() event immediately after onConnected() event, then wait for
     * {@link SplashScreenActivity#MIN_WAIT_TIME_FOR_DISCONNECT}ms.
     */
    private void addFakeDelayIfRequired() {
        long currentTimeMillis = System.currentTimeMillis();

        if (currentTimeMillis - mXmlDownloadStartTime >= MIN_WAIT_TIME_FOR_DISCONNECT) {
            // Already waited for mininum expected wait time, do not add more delay to handle disconnect.
            return;
        }
        // This works out to mXmlDownloadStartTime plus MIN_WAIT_TIME_FOR_DISCONNECT.
        long minimumRequiredTime = currentTimeMillis + (MIN_WAIT_TIME_FOR_DISCONNECT - (currentTimeMillis - mXmlDownloadStartTime));

        while (System.currentTimeMillis() < minimumRequiredTime){
            // Empty loop to wait for minimum required time.
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        DradalorAnalytics.onNewIntent(this, intent);
    }
}
