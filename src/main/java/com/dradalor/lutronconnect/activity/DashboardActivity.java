/*
 * Hosts the home-screen fragment in a single container and routes activity events to it. A
 * disconnection is recorded by putting the error under the "disconnect_reason" intent extra. While
 * that extra is present, the project-loaded sanity check is off and no connection updates are
 * registered. Back presses, activity results, reconnections and new intents are passed to the same
 * fragment. The help-option and bridge-update callbacks open phone, email, web or other
 * activities.
 */
package com.dradalor.lutronconnect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.enums.SupportEmailModeEnum;
import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;
import com.dradalor.lutronconnect.fragments.BridgeUpdateRequiredFragment;
import com.dradalor.lutronconnect.fragments.HomeglanceFragment;
import com.dradalor.lutronconnect.fragments.UpdateBridgeInformationFragment;
import com.dradalor.lutronconnect.listener.IHelpOptionClickListener;
import com.dradalor.lutronconnect.manager.ThemeResourceProvider;

public class DashboardActivity extends BaseConnectedActivity implements IHelpOptionClickListener, BridgeUpdateRequiredFragment.IBridgeUpdateFragmentListener {

    private static final String TAG = DashboardActivity.class.getSimpleName();
    /**
     * Set in onCreateOverridden, either newly built or, after recreation, found by its container
     * id; onDisconnection, onNewIntent, onActivityResult and onReconnected check it for null
     * before use.
     */
    private HomeglanceFragment mHomeglanceFragment;

    @Override
    protected boolean isProjectLoadedSanityRequired() {
        // The check is skipped once a disconnect reason is on the intent, so the screen can open
        // in a disconnected state; a null intent counts as having no reason.
        return getIntent() == null || !getIntent().hasExtra("disconnect_reason");
    }

    @Override
    protected void onCreateOverridden(final Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise the
        // request is rejected.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.layout_fragment_container);
        // Only a first creation builds and adds the fragment; after recreation the fragment
        // manager has already restored it into the container, so it is looked up instead of being
        // added a second time.
        if (savedInstanceState == null) {
            mHomeglanceFragment = new HomeglanceFragment();
                mHomeglanceFragment.setRetainInstance(true);
            // The whole extras bundle becomes the fragment's arguments only when a "select_tab"
            // extra is present.
            if (getIntent().getSerializableExtra("select_tab") != null) {
                mHomeglanceFragment.setArguments(getIntent().getExtras());
            }
            replaceFragment(R.id.container, mHomeglanceFragment);
        } else {
            mHomeglanceFragment = (HomeglanceFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public void onBackPressed() {
        // handleBack returning true means the fragment consumed the press; only otherwise does the
        // default back behaviour run.
        if (!mHomeglanceFragment.handleBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean onDisconnection(final ConnectivityErrorEnum errorEnum) {
        // The reason is stored on the activity's own intent so that isProjectLoadedSanityRequired
        // and registerForConnectionUpdates, which both test for this extra, see it afterwards.
        Intent intent = getIntent();
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("disconnect_reason", errorEnum);
        setIntent(intent);
        if (mHomeglanceFragment != null) {
            mHomeglanceFragment.refreshUI();
        }
        return true;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent matters because the "disconnect_reason" checks read
        // getIntent(); without this they would keep testing the old intent.
        setIntent(intent);
        AppLog.i(TAG, "onNewIntent: " + intent.getSerializableExtra("disconnect_reason"));
        if (mHomeglanceFragment != null) {
            mHomeglanceFragment.refreshUI();
        }
    }

    @Override
    protected void updateTheme() {
        setTheme(ThemeResourceProvider.getHomeActivityTheme());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mHomeglanceFragment != null) {
            mHomeglanceFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves every menu item unhandled here.
        return false;
    }

    @Override
    public void launchPrivacySettingsScreen() {
        /* NO-OP */
    }

    @Override
    public void launchLicenseScreen() {
        /* NO-OP */
    }

    @Override
    public void setTitle(String mTitle) {
        /* NO-OP */
    }

    @Override
    public void goBack() {
        /* NO-OP */
    }

    @Override
    public void launchRemoteAssistanceScreen() {
        /* NO-OP */
    }

    public void setAppBarLayoutExpanded(boolean expanded) {
        mHomeglanceFragment.setAppBarLayoutExpanded(expanded);
    }

    @Override
    protected void registerForConnectionUpdates() {
        // Uses the same condition as isProjectLoadedSanityRequired: with a recorded disconnect
        // reason, registration is skipped.
        if (getIntent() == null || !getIntent().hasExtra("disconnect_reason")) {
            super.registerForConnectionUpdates();
        }
    }

    @Override
    protected void onReconnected() {
        super.onReconnected();
        if (mHomeglanceFragment != null) {
            // After a reconnect the fragment reloads its data, where disconnection and new intents
            // only call refreshUI.
            mHomeglanceFragment.refreshData();
        }
    }

    @Override
    public void launchCall(String number) {
        openTelephoneClient(number);
    }

    @Override
    public void launchWebPage(String url) {
        GeneralHelper.launchWebPage(this, url);
    }

    @Override
    public void launchSupportEmailScreen(SupportEmailModeEnum mode, String [] recipients) {
        Intent i = new Intent(this, EmailSupportActivity.class);
        i.putExtra("SupportEmailMode", mode);
        i.putExtra("SupportEmailRecipients", recipients);
        // Passes false explicitly, so the support email screen does not fetch bridge logs from
        // this entry point.
        i.putExtra("keyFetchBridgeLogs", false);
        startActivity(i);
    }

    @Override
    public void launchEmail(String emailAddress) {
        openEmailClient(emailAddress);
    }

    @Override
    public void onMoreInfoClicked() {
        Intent intent = new Intent(this, UpdateBridgeInformationActivity.class);
        intent.putExtra("current_fragment_flavor", UpdateBridgeInformationFragment.UpdateBridgeInformationFlavorEnum.UPDATE_BRIDGE_INFORMATION_WHY_UPDATE_REQUIRED);
        startActivity(intent);
    }

    @Override
    public void onUpdateInstructionsClicked() {
        Intent intent = new Intent(this, UpdateInstructionsForInstallerActivity.class);
        startActivity(intent);
    }
}
