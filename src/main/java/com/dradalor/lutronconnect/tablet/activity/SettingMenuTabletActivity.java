/*
 * Tablet settings screen laid out as two panes: a menu list on one side and a detail area on the
 * other. A menu tap reaches onOptionClicked, which first lets the screen being left finish its
 * work (saving home edits or showing a voice pairing alert) and only then clears the back stack
 * and puts the chosen item's fragment in the detail pane. Most of the chosen screens depend on
 * whether the app is in demo mode, remote-account mode or neither. Buttons inside the detail
 * fragments call back through the listener methods, which mostly push sub-screens onto the back
 * stack; goBack and the Back key pop them. The fields mDetailFragment and mCurrentSetting track
 * what is shown, and they drive both the pending-change check and the forwarding of activity and
 * permission results.
 */
package com.dradalor.lutronconnect.tablet.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.BaseSettingMenuActivity;
import com.dradalor.lutronconnect.activity.EmailSupportActivity;
import com.dradalor.lutronconnect.activity.InitialDiscoveryActivity;
import com.dradalor.lutronconnect.activity.PrivacySettingsActivity;
import com.dradalor.lutronconnect.common.AnalyticsHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.FavoriteShowOnOptionEnum;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.HomeSyncEnum;
import com.dradalor.lutronconnect.common.SettingsMenuEnum;
import com.dradalor.lutronconnect.common.enums.SupportEmailModeEnum;
import com.dradalor.lutronconnect.fragments.AddHomeFragment;
import com.dradalor.lutronconnect.fragments.BridgeUpdateRequiredFragment;
import com.dradalor.lutronconnect.fragments.NoCodeHelpFragment;
import com.dradalor.lutronconnect.fragments.RemoteAccessWithCodeFragment;
import com.dradalor.lutronconnect.fragments.RemoteAssistanceFragment;
import com.dradalor.lutronconnect.fragments.UpdateBridgeInformationFragment;
import com.dradalor.lutronconnect.fragments.UpdateInstructionsForInstallerFragment;
import com.dradalor.lutronconnect.fragments.favorite.FavoriteSummaryOptionFragment;
import com.dradalor.lutronconnect.fragments.favorite.SummaryHomeGlanceFragment;
import com.dradalor.lutronconnect.fragments.favorite.SystemFavoriteFragment;
import com.dradalor.lutronconnect.fragments.setting.AddCloudThermostatFragment;
import com.dradalor.lutronconnect.fragments.setting.AudioSettingFragment;
import com.dradalor.lutronconnect.fragments.setting.CloudHVACAreaSelectionFragment;
import com.dradalor.lutronconnect.fragments.setting.CloudHVACSystemSelectionFragment;
import com.dradalor.lutronconnect.fragments.setting.ConnectionsDetailsFragment;
import com.dradalor.lutronconnect.fragments.setting.ConnectionsFragment;
import com.dradalor.lutronconnect.fragments.setting.CustomizeAppFragment;
import com.dradalor.lutronconnect.fragments.setting.DiagnosticsFragment;
import com.dradalor.lutronconnect.fragments.setting.EditAccountFragment;
import com.dradalor.lutronconnect.fragments.setting.EditHomeFragment;
import com.dradalor.lutronconnect.fragments.setting.HelpFragment;
import com.dradalor.lutronconnect.fragments.setting.LicenseOpenSourceFragment;
import com.dradalor.lutronconnect.fragments.setting.LicensesFragment;
import com.dradalor.lutronconnect.fragments.setting.SettingDescriptionFragment;
import com.dradalor.lutronconnect.fragments.setting.SettingMenuFragment;
import com.dradalor.lutronconnect.fragments.setting.SystemSettingsFragment;
import com.dradalor.lutronconnect.fragments.setting.ThemesFragment;
import com.dradalor.lutronconnect.fragments.setting.UserSettingsFragment;
import com.dradalor.lutronconnect.listener.IHelpOptionClickListener;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.ThemeResourceProvider;
import com.dradalor.lutronconnect.voice.fragment.VoiceIntegrationBridgeFirmwareErrorFragment;
import com.dradalor.lutronconnect.voice.fragment.VoiceIntegrationLandingScreenFragment;
import com.dradalor.sharedutils.integrations.interfaces.IIntegration;
import com.dradalor.uicomponents.utils.ViewUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingMenuTabletActivity extends BaseSettingMenuActivity implements
        IHelpOptionClickListener, LicenseOpenSourceFragment.ILicenseOpenSourceListener,
        AddCloudThermostatFragment.IAddCloudThermostatFragmentListener,
        CloudHVACAreaSelectionFragment.CloudHVACAreaSelectionListener,
        VoiceIntegrationLandingScreenFragment.IVoiceIntegrationLandingFragmentListener,
        SystemFavoriteFragment.IFavoriteSummaryItemClickedListener,
        FavoriteSummaryOptionFragment.IFavoriteSummaryOptionItemClickedListener,
        EditHomeFragment.IEditHomeOptionsListener,
        BridgeUpdateRequiredFragment.IBridgeUpdateFragmentListener,
        ConnectionsFragment.OnShowIntegrationDetailsListener,
        CustomizeAppFragment.ICustomizeAppFragmentListener,
        AddHomeFragment.IAddHomeFragmentListener,
        RemoteAccessWithCodeFragment.IRemoteAccessWithCodeFragmentListener
{
    private static final String TAG = SettingMenuTabletActivity.class.getSimpleName();
    /**
     * Created once and kept, so the same menu instance is reused and stays reachable for home-name
     * refreshes and for selecting the first item.
     */
    private SettingMenuFragment mSettingMenuFragment;
    /**
     * Custom title view inside the toolbar; setTitle writes here because the action bar's own
     * title is hidden in onCreateOverridden.
     */
    private TextView mToolbarTitle;

    /**
     * Fragment currently in the detail pane. It is set on every replace and re-read after each
     * pop, so pending-change checks and forwarded results reach the visible screen.
     */
    private Fragment mDetailFragment;

    /**
     * Last menu item the user chose, and null until the first menu tap. performAnyPendingChanges
     * switches on it to decide what to finish before leaving.
     */
    private SettingsMenuEnum mCurrentSetting;

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);

        // The layout supplies the two containers used below: setting_menu_list for the menu and
        // setting_detail for the detail screens.
        setContentView(R.layout.layout_split_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mToolbarTitle = toolbar.findViewById(R.id.toolbar_title);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ViewUtils.getColorFromAttributes(this, R.attr.actionBarBackgroundColor)));
            // The toolbar shows mToolbarTitle instead of the built-in title, which avoids showing
            // two titles.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        setSettingMenuListFragment();
    }

    @Override
    public void setTitle(String title) {
        mToolbarTitle.setText(title);
    }

    @Override
    protected boolean isProjectLoadedSanityRequired() {
        return false;
    }

    /**
     * register the setting menu fragment in the menu list pane of the split view
     */
    private void setSettingMenuListFragment() {
        // Reuses an existing menu fragment rather than creating a second one.
        if (mSettingMenuFragment == null) {
            mSettingMenuFragment = new SettingMenuFragment();
        }
        replaceFragment(R.id.setting_menu_list, mSettingMenuFragment);
    }

    private void setSettingDetailFragment(Fragment f) {
        setSettingDetailFragment(f, false);
    }

    /**
     * Records the new fragment before committing, so mDetailFragment already points at it when the
     * next callback arrives. With addToBackStack true, Back returns to the previous detail screen.
     * Top-level menu selections pass false, and sub-screens opened from inside a detail fragment
     * pass true.
     */
    private void setSettingDetailFragment(Fragment f, boolean addToBackStack) {
        mDetailFragment = f;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.setting_detail, f);
        // No transition animation, so the detail pane swaps in a single step.
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        getFragmentManager().executePendingTransactions();
    }

    /**
     * Dispatches a menu item to its detail screen. Example: tapping HOMES while a help sub-screen
     * is stacked first pops every stacked entry, then shows a fresh EditHomeFragment with nothing
     * left beneath it.
     */
    private void showSelectedItemDetail(SettingsMenuEnum item) {
        AppLog.e(TAG + " open " + item.name());

        // Sub-screens pushed under the previous menu item must not survive a switch, or Back would
        // return into another section.
        clearBackStackOfFragment();
        switch (item) {
            case CUSTOMIZE_APP:
                customizeAppItemSelected();
                break;
            case HOMES:
                homeItemSelected();
                break;
            case ACCOUNT:
                accountItemSelected();
                break;
            case ADD_HOME:
                addHomeItemSelected();
                break;
            case ADD_THERMOSTAT:
                addThermostatItemSelected();
                break;
            case HELP:
                helpItemSelected();
                break;
            case ADVANCED:
                advanceItemSelected();
                break;
            case AUDIO:
                addAudioItemSelected();
                break;
            case VOICE_INTEGRATION:
                voiceIntegrationSelected();
                break;
            case FAVORITE:
                favoriteItemSelected();
                break;
            case BRIDGE_UPDATE:
                bridgeUpdateAvailableItemSelected();
                break;
            // This item does not replace the detail pane. Only an alert is shown, so the pane
            // keeps the previous fragment with its back stack already cleared.
            case KETRA_HUB_CONNECTION:
                // Show Error on Home Connect
                mSettingMenuFragment.showKetraHubConnectionErrorAlert();
                break;
            // Unhandled items leave the detail pane as it is, after the back stack has been
            // cleared.
            default:
                break;
        }
    }

    /**
     * Three-way choice by mode. Demo mode shows the item's descriptive text, remote-account mode
     * opens the cloud thermostat flow, and every other mode shows the temporary-access message in
     * a description screen.
     */
    private void addThermostatItemSelected() {
        if (ApplicationModeHelper.isDemoMode())
            launchDescriptionFragment(getString(SettingsMenuEnum.ADD_THERMOSTAT.getTitleId()), getSettingDescription(SettingsMenuEnum.ADD_THERMOSTAT));
        else if (ApplicationModeHelper.isRemoteAccountMode())
            setSettingDetailFragment(new AddCloudThermostatFragment());
        else
            launchDescriptionFragment(getString(SettingsMenuEnum.ADD_THERMOSTAT.getTitleId()), getString(R.string.setting_geofencing_temporary_access));
    }

    /**
     * Only demo mode is diverted to the description text; every other mode gets the real audio
     * settings.
     */
    private void addAudioItemSelected() {
        if (ApplicationModeHelper.isDemoMode())
            launchDescriptionFragment(getString(SettingsMenuEnum.AUDIO.getTitleId()), getSettingDescription(SettingsMenuEnum.AUDIO));
        else
            setSettingDetailFragment(new AudioSettingFragment());
    }

    /**
     * Same mode split as adding a thermostat: demo gives the description, remote-account mode
     * gives the add-home flow, and other modes get the temporary-access message.
     */
    private void addHomeItemSelected() {
        if (ApplicationModeHelper.isDemoMode())
            launchDescriptionFragment(getString(SettingsMenuEnum.ADD_HOME.getTitleId()), getSettingDescription(SettingsMenuEnum.ADD_HOME));
        else if (ApplicationModeHelper.isRemoteAccountMode())
            setSettingDetailFragment(new AddHomeFragment());
        else
            launchDescriptionFragment(getString(SettingsMenuEnum.ADD_HOME.getTitleId()), getString(R.string.setting_geofencing_temporary_access));
    }

    private void voiceIntegrationSelected() {
        if (ApplicationModeHelper.isDemoMode())
            launchDescriptionFragment(getString(SettingsMenuEnum.VOICE_INTEGRATION.getTitleId()), getSettingDescription(SettingsMenuEnum.VOICE_INTEGRATION));
        else
            setSettingDetailFragment(new VoiceIntegrationLandingScreenFragment());
    }

    /**
     * Opening favorites needs at least one known system. With a null or empty system list, a
     * dialog asks the user to add a home first and the detail pane is left unchanged.
     */
    private void favoriteItemSelected() {
        if (ApplicationModeHelper.isDemoMode())
            launchDescriptionFragment(getString(SettingsMenuEnum.FAVORITE.getTitleId()), getSettingDescription(SettingsMenuEnum.FAVORITE));
        else if (!GeneralHelper.isCollectionNullOrEmpty(SystemManager.getInstance().getSystems()))
            setSettingDetailFragment(new SystemFavoriteFragment());
        else
            GUIHelper.makeGenericDialogWindow(this, getString(R.string.favorite_add_home_before_choose));
    }

    /**
     * Builds a generic text screen, passing the body and the title as string arguments under these
     * two keys.
     */
    private void launchDescriptionFragment(String title, String content) {
        SettingDescriptionFragment fragment = new SettingDescriptionFragment();
        Bundle args = new Bundle();
        args.putString("extra_text_to_display", content);
        args.putString("extra_title", title);
        fragment.setArguments(args);

        setSettingDetailFragment(fragment);
    }

    /**
     * Always opens the after-setup variant of the bridge-update screen, whatever the app mode.
     */
    private void bridgeUpdateAvailableItemSelected() {
        setSettingDetailFragment(BridgeUpdateRequiredFragment.newInstance(BridgeUpdateRequiredFragment.BridgeUpdateRequiredFlavorEnum.BRIDGE_UPDATE_REQUIRED_AFTER_SETUP));
    }

    /**
     * Pushed onto the back stack, so Back returns to the bridge-update screen.
     */
    @Override
    public void onMoreInfoClicked() {
        setSettingDetailFragment(UpdateBridgeInformationFragment.newInstance(UpdateBridgeInformationFragment.UpdateBridgeInformationFlavorEnum.UPDATE_BRIDGE_INFORMATION_WHY_UPDATE_REQUIRED), true);
    }

    @Override
    public void onUpdateInstructionsClicked() {
        setSettingDetailFragment(new UpdateInstructionsForInstallerFragment(), true);
    }

    @Override
    public void onFavoriteSummaryItemClicked() {
        setSettingDetailFragment(new FavoriteSummaryOptionFragment(), true);
    }

    @Override
    public void onFavoriteSummaryOptionClicked(FavoriteShowOnOptionEnum option) {
        setSettingDetailFragment(SummaryHomeGlanceFragment.newInstance(option), true);
    }

    /**
     * The ADVANCED menu item opens the user settings screen.
     */
    private void advanceItemSelected() {
        UserSettingsFragment fragment = new UserSettingsFragment();
        setSettingDetailFragment(fragment);
    }

    private void customizeAppItemSelected() {
        // Records the screen launch for analytics before the fragment is shown.
        AnalyticsHelper.getInstance().screenLaunched(this, getString(R.string.value_customize_app));
        CustomizeAppFragment fragment = new CustomizeAppFragment();
        setSettingDetailFragment(fragment);
    }

    private void homeItemSelected() {
        EditHomeFragment fragment = new EditHomeFragment();
        setSettingDetailFragment(fragment);
    }

    /**
     * Each home sub-screen first refreshes the home name in the menu, then stacks its fragment
     * above EditHomeFragment.
     */
    @Override
    public void onHomeSettingsTapped() {
        updateHomeName();
        SystemSettingsFragment fragment = new SystemSettingsFragment();
        setSettingDetailFragment(fragment, true);
    }

    @Override
    public void onDiagnosticsTapped() {
        updateHomeName();
        setSettingDetailFragment(new DiagnosticsFragment(), true);
    }

    @Override
    public void onConnectionsTapped() {
        updateHomeName();
        // This activity registers itself as the listener, so picking an integration comes back to
        // showIntegrationDetails.
        ConnectionsFragment fragment = new ConnectionsFragment();
        fragment.setOnShowIntegrationDetailsListener(this);
        setSettingDetailFragment(fragment, true);
    }

    /**
     * Stacked above the connections list, so Back returns to the list.
     */
    @Override
    public void showIntegrationDetails(IIntegration integration) {
        ConnectionsDetailsFragment fragment = new ConnectionsDetailsFragment();
        fragment.setIntegration(integration);
        setSettingDetailFragment(fragment, true);
    }

    private void helpItemSelected() {
        HelpFragment fragment = new HelpFragment();
        setSettingDetailFragment(fragment);
    }

    private void accountItemSelected() {
        EditAccountFragment fragment = new EditAccountFragment();
        setSettingDetailFragment(fragment);
    }

    /**
     * Null or empty text logs an exception and opens nothing. TextUtils.isEmpty treats null and ""
     * alike.
     */
    @Override
    public void showLicenseAndOpenSourceData(String content) {
        if (!TextUtils.isEmpty(content)) {
            Fragment fragment = new LicensesFragment();
            Bundle arg = new Bundle();
            arg.putString("key_document", content);
            fragment.setArguments(arg);

            setSettingDetailFragment(fragment, true);
        } else {
            AppLog.e(new Exception("Could not display text for various legal documents."));
        }
    }

    /**
     * Opens a separate activity rather than a detail fragment; the mode and the recipient list
     * travel as intent extras.
     */
    @Override
    public void launchSupportEmailScreen(SupportEmailModeEnum eMode, String[] emailRecipients) {
        Intent intent = new Intent(this, EmailSupportActivity.class);
        intent.putExtra("SupportEmailMode", eMode);
        intent.putExtra("SupportEmailRecipients", emailRecipients);
        startActivity(intent);
    }

    @Override
    public void launchLicenseScreen() {
        setSettingDetailFragment(new LicenseOpenSourceFragment(), true);
    }

    @Override
    public void launchRemoteAssistanceScreen() {
        setSettingDetailFragment(new RemoteAssistanceFragment(), true);
    }

    @Override
    public void launchPrivacySettingsScreen() {
        startActivity(PrivacySettingsActivity.newIntent(this));
    }

    @Override
    public void launchCall(String mNumber) {
        openTelephoneClient(mNumber);
    }

    @Override
    public void launchEmail(String mEmailAddress) {
        openEmailClient(mEmailAddress);
    }

    @Override
    public void launchWebPage(String webURL) {
        GeneralHelper.launchWebPage(this, webURL);
    }

    /**
     * This method clears all the fragment from backstack immediately
     */
    private void clearBackStackOfFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0)
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Return back to the previous screen
     */
    @Override
    public void goBack() {
        // Unlike onBackPressed, this runs no pending-change check before popping.
        popFragment();
    }

    /**
     * Applies any pending changes of the current setting before going back
     */
    @Override
    public void onBackPressed() {
        if(mDetailFragment != null) {
            // Captures the activity for the callback, which may run after an alert is dismissed or
            // a save finishes.
            SettingMenuTabletActivity activity = this;

            performAnyPendingChanges(mCurrentSetting, () -> activity.navigateBack());
        }
        else{
            this.navigateBack();
        }
    }

    /**
     * Runs the platform Back handling, then re-reads the detail container, because a popped
     * transaction may have restored an earlier fragment.
     */
    private void navigateBack() {
        super.onBackPressed();
        mDetailFragment = getSupportFragmentManager().findFragmentById(R.id.setting_detail);
    }

    @Override
    public void openNestSignIn(int requestCode) {
        Intent intent = new Intent(this, com.dradalor.lutronconnect.activity.NestSignInActivity.class);
        startActivity(intent);
    }

    @Override
    public void openHoneywellSignIn(int requestCode) {
        Intent intent = new Intent(this, com.dradalor.lutronconnect.activity.HoneywellSignInActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCloudHVACAreaSelected(String hvacID) {
        CloudHVACAreaSelectionFragment fragment = new CloudHVACAreaSelectionFragment();
        Bundle arg = new Bundle();
        // This key and the one in selectHomeForThermostat are the same string, so both fragments
        // read the HVAC id under one name.
        arg.putString("Key for cloud hvac ID for intent", hvacID);
        fragment.setArguments(arg);

        setSettingDetailFragment(fragment, true);
    }

    /**
     * Pop the current fragment
     */
    private void popFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
            mDetailFragment = fm.findFragmentById(R.id.setting_detail);
        } else
            mSettingMenuFragment.selectFirstItem();
    }

    @Override
    public void selectHomeForThermostat(String hvacID) {
        CloudHVACSystemSelectionFragment fragment = new CloudHVACSystemSelectionFragment();
        Bundle arg = new Bundle();
        arg.putString("Key for cloud hvac ID for intent", hvacID);
        fragment.setArguments(arg);

        setSettingDetailFragment(fragment, true);
    }

    /**
     * Sticky and main-thread delivery: on registration the last posted HomeSyncEnum is delivered,
     * and the handler always runs on the UI thread, where the menu can be touched.
     */
    @Override
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HomeSyncEnum status) {
        AppLog.d(TAG, "onEventMainThread called");
        switch (status) {
            // Only a change to the default home matters here. Every other status is ignored.
            case DEFAULT_HOME_UPDATED:
                AppLog.d("Default Home name refresh");
                updateHomeName();
                break;
            default:
                break;
        }
    }

    /**
     * Null check covers events that arrive before the menu fragment has been created.
     */
    private void updateHomeName() {
        if (mSettingMenuFragment != null) {
            mSettingMenuFragment.configureHomeNameSettingItem();
        }
    }

    /**
     * The next item opens only after the current one reports completion. mCurrentSetting is then
     * set to the new item straight away, so the completion callback may run after the field
     * already holds the new selection.
     */
    @Override
    protected void onOptionClicked(SettingsMenuEnum item) {
        // The first tap has nothing to finish, so it opens its item directly.
        if(mCurrentSetting != null) {
            performAnyPendingChanges(mCurrentSetting, () -> this.showSelectedItemDetail(item));
        } else {
            showSelectedItemDetail(item);
        }

        mCurrentSetting = item;
    }

    /**
     * Runs finishing work for the detail screen being left, then calls the listener's onComplete.
     * Every path calls onComplete exactly once, either directly or after a save or an alert, so
     * the navigation it guards always continues.
     */
    private void performAnyPendingChanges(final SettingsMenuEnum previousSelectedSetting, final PendingChangesSavedListener pendingChangesSavedListener) {
        AppLog.d(TAG, "Performing any pending changes for setting item : " + previousSelectedSetting.name());

        // Completion is reported through the listener, since saving may finish asynchronously
        switch (mCurrentSetting) {
            // A save is requested only when the home editor is still the visible fragment. If a
            // sub-screen covers it, the listener completes at once.
            case HOMES:
                if(mDetailFragment instanceof EditHomeFragment) {
                    ((EditHomeFragment) mDetailFragment).saveDataIfRequired(() -> {
                        AppLog.e("SettingMenuTabletActivity data Saved");
                        updateHomeName();
                        pendingChangesSavedListener.onComplete();
                    });
                }
                else {
                    pendingChangesSavedListener.onComplete();
                }
                break;
            case VOICE_INTEGRATION:
                if(mDetailFragment instanceof VoiceIntegrationLandingScreenFragment) {
                    // When the landing screen reports that pairing is unfinished, navigation waits
                    // until the user presses OK on the alert.
                    if(((VoiceIntegrationLandingScreenFragment) mDetailFragment).shouldShowAlexaPairingAlert()) {
                        GUIHelper.showAlertDialog(this, getString(R.string.ok_button), (dialogInterface, i) -> {
                            AppLog.d(TAG, "User has dismissed the alert");
                            pendingChangesSavedListener.onComplete();
                        }, getString(R.string.voice_integration_gh_aa_not_paired_banner_text));
                    }
                    else {
                        AppLog.d(TAG, "Voice integration alert not shown. Moving ahead");
                        pendingChangesSavedListener.onComplete();
                    }
                }
                else {
                    pendingChangesSavedListener.onComplete();
                }
                break;
            // Other settings have nothing pending and continue immediately.
            default:
                AppLog.d(TAG, "No case present for " + previousSelectedSetting.name() +" Simply moving ahead!");
                pendingChangesSavedListener.onComplete();
                break;
        }
    }

    /**
     * Replaces the voice screen without stacking it, so Back does not return to the landing
     * screen.
     */
    @Override
    public void onBridgeFirmwareUpdateRequiredAlexa() {
        setSettingDetailFragment(new VoiceIntegrationBridgeFirmwareErrorFragment());
    }

    /**
     * Passes results on to the visible detail fragment, since fragments started from here expect
     * to receive them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(mDetailFragment != null){
            mDetailFragment.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * Permission results also go only to the current detail fragment, and only when one exists.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if(mDetailFragment != null){
            mDetailFragment.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    @Override
    public void onThemesClicked() {
        setSettingDetailFragment(new ThemesFragment(), true);
    }

    /**
     * Adding a home is handed to the discovery activity, with an extra that marks the flow as
     * adding a home.
     */
    @Override
    public void onAddHomeClicked() {
        Intent intent = new Intent(this, InitialDiscoveryActivity.class);
        intent.putExtra("extra_add_home", true);
        startActivity(intent);
    }

    @Override
    public void onRemoteAccessClicked() {
        setSettingDetailFragment(new RemoteAccessWithCodeFragment(), true);
    }

    @Override
    public void moveToHowToGetCodeScreen() {
        setSettingDetailFragment(new NoCodeHelpFragment(), true);
    }

    /**
     * Uses the tablet settings theme in place of the default theme.
     */
    @Override
    protected void updateTheme() {
        setTheme(ThemeResourceProvider.getTabletSettingsTheme());
    }

    /**
     * Callback that performAnyPendingChanges calls when the screen being left has finished its
     * work, whether at once or asynchronously.
     */
    interface PendingChangesSavedListener {
        void onComplete();
    }
}
