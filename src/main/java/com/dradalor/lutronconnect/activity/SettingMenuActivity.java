/*
 * Hosts the settings menu fragment and sends each menu item to its own screen. onOptionClicked,
 * overridden from the base class, takes the chosen SettingsMenuEnum item. Most items start a fixed
 * activity. The favorite, thermostat, audio, home and voice items first check the app mode, and
 * they may show a description fragment or a dialog instead. The menu fragment is kept in a field
 * so that the Ketra hub item can reach it. setTitle and goBack satisfy IFragmentTitleListener: the
 * first puts a title in the toolbar, the second navigates up.
 */
package com.dradalor.lutronconnect.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AnalyticsHelper;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.SettingsMenuEnum;
import com.dradalor.lutronconnect.fragments.BridgeUpdateRequiredFragment;
import com.dradalor.lutronconnect.fragments.setting.SettingDescriptionFragment;
import com.dradalor.lutronconnect.fragments.setting.SettingMenuFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.voice.activity.VoiceIntegrationLandingScreenActivity;

/**
 * Handset settings menu, opened from the dashboard. Each item opens its own screen, the one the
 * tablet's split view ({@link com.dradalor.lutronconnect.tablet.activity.SettingMenuTabletActivity})
 * shows in its detail pane; what the current mode does not offer is described in place of the
 * menu instead, and back returns to the menu.
 */
public class SettingMenuActivity extends BaseSettingMenuActivity implements IFragmentTitleListener {

    /**
     * Kept so that the Ketra hub connection item can ask this same fragment to show its error
     * alert.
     */
    private SettingMenuFragment mSettingMenuFragment;

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Each onCreate makes a new menu fragment and stores it in the field before putting it in
        // the container, so onOptionClicked can reach the fragment it shows.
        mSettingMenuFragment = new SettingMenuFragment();
        replaceFragment(R.id.container, mSettingMenuFragment);
    }

    @Override
    protected boolean isProjectLoadedSanityRequired() {
        // As on the tablet: demo mode and the no-home state are handled inside each item.
        return false;
    }

    @Override
    public void setTitle(String title) {
        // The title given by a fragment becomes the screen title in the toolbar.
        setScreenTitle(title);
    }

    @Override
    public void goBack() {
        // Going back is done by navigating up.
        navigateUp();
    }

    @Override
    protected void onOptionClicked(SettingsMenuEnum item) {
        // Items that need a mode or a home are checked here, not in the sanity check the class
        // turns off.
        switch (item) {
            case CUSTOMIZE_APP:
                AnalyticsHelper.getInstance().screenLaunched(this, getString(R.string.value_customize_app));
                startActivity(new Intent(this, CustomizeAppActivity.class));
                break;
            case HOMES:
                startActivity(new Intent(this, EditHomeActivity.class));
                break;
            case ALERT:
                startActivity(new Intent(this, AlertsMainActivity.class));
                break;
            case FAVORITE:
                // Demo mode describes the item. Otherwise the favorites screen opens only if
                // SystemManager reports at least one system. With a null or empty list, a dialog
                // asks the user to add a home first.
                if (ApplicationModeHelper.isDemoMode())
                    showDescription(item, getSettingDescription(item));
                else if (!GeneralHelper.isCollectionNullOrEmpty(SystemManager.getInstance().getSystems()))
                    startActivity(new Intent(this, FavoriteSettingActivity.class));
                else
                    GUIHelper.makeGenericDialogWindow(this, getString(R.string.favorite_add_home_before_choose));
                break;
            case GEOFENCING:
                startActivity(new Intent(this, GeofencingSettingsActivity.class));
                break;
            case ADD_THERMOSTAT:
                // Only remote account mode opens the screen. When the app is in neither demo nor
                // remote mode, it shows the temporary-access text as the description, the same
                // text ADD_HOME uses.
                if (ApplicationModeHelper.isDemoMode())
                    showDescription(item, getSettingDescription(item));
                else if (ApplicationModeHelper.isRemoteAccountMode())
                    startActivity(new Intent(this, AddCloudThermostatActivity.class));
                else
                    showDescription(item, getString(R.string.setting_geofencing_temporary_access));
                break;
            case AUDIO:
                // Audio and voice integration have only two branches: a description in demo mode,
                // and the screen in every other mode.
                if (ApplicationModeHelper.isDemoMode())
                    showDescription(item, getSettingDescription(item));
                else
                    startActivity(new Intent(this, AudioSettingsActivity.class));
                break;
            case HELP:
                startActivity(new Intent(this, HelpScreenActivity.class));
                break;
            case ACCOUNT:
                startActivity(new Intent(this, EditAccountActivity.class));
                break;
            case BRIDGE_UPDATE:
                final Intent bridgeUpdateIntent = new Intent(this, BridgeUpdateRequiredActivity.class);
                // The flavor enum goes into the intent under the key "current_fragment_flavor" and
                // names the after-setup variant of the bridge update screen.
                bridgeUpdateIntent.putExtra("current_fragment_flavor", BridgeUpdateRequiredFragment.BridgeUpdateRequiredFlavorEnum.BRIDGE_UPDATE_REQUIRED_AFTER_SETUP);
                startActivity(bridgeUpdateIntent);
                break;
            case KETRA_HUB_CONNECTION:
                // No new screen opens: the alert is shown by the menu fragment already in the
                // container.
                mSettingMenuFragment.showKetraHubConnectionErrorAlert();
                break;
            case ADVANCED:
                startActivity(new Intent(this, UserSettingsActivity.class));
                break;
            case ADD_HOME:
                // This works like ADD_THERMOSTAT: a description in demo mode, the add-home screen
                // in remote account mode, and otherwise the temporary-access text.
                if (ApplicationModeHelper.isDemoMode())
                    showDescription(item, getSettingDescription(item));
                else if (ApplicationModeHelper.isRemoteAccountMode())
                    startActivity(new Intent(this, AddHomeActivity.class));
                else
                    showDescription(item, getString(R.string.setting_geofencing_temporary_access));
                break;
            case VOICE_INTEGRATION:
                if (ApplicationModeHelper.isDemoMode())
                    showDescription(item, getSettingDescription(item));
                else
                    startActivity(new Intent(this, VoiceIntegrationLandingScreenActivity.class));
                break;
            // Items not listed above do nothing when tapped.
            default:
                break;
        }
    }

    /**
     * Shows the item's description over the menu; back pops it.
     */
    private void showDescription(final SettingsMenuEnum item, final String content) {
        // The body text and the item's own title go to the fragment as arguments under these two
        // keys.
        final SettingDescriptionFragment fragment = new SettingDescriptionFragment();
        final Bundle args = new Bundle();
        args.putString("extra_text_to_display", content);
        args.putString("extra_title", getString(item.getTitleId()));
        fragment.setArguments(args);

        replaceFragmentOnBackStack(R.id.container, fragment);
    }
}
