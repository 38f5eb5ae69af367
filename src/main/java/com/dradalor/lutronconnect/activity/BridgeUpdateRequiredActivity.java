/*
 * Shows the bridge-update-required fragment and acts as its listener, turning each callback into
 * navigation: screen title, back, phone, email, web page, the support email screen, update
 * instructions and the more-info screen. The flavor read from the launching intent picks the
 * fragment variant and also which information flavor the more-info screen receives. When that
 * screen returns RESULT_OK, this activity passes the result to its own caller and closes. The
 * license, privacy settings and remote assistance callbacks do nothing here.
 */
package com.dradalor.lutronconnect.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.enums.SupportEmailModeEnum;
import com.dradalor.lutronconnect.fragments.BridgeUpdateRequiredFragment;
import com.dradalor.lutronconnect.fragments.UpdateBridgeInformationFragment;
import com.dradalor.lutronconnect.listener.IHelpOptionClickListener;

public class BridgeUpdateRequiredActivity extends BaseMenuActivity implements BridgeUpdateRequiredFragment.IBridgeUpdateFragmentListener, IHelpOptionClickListener {

    /**
     * Used when the launching intent has no "current_fragment_flavor" extra.
     */
    private BridgeUpdateRequiredFragment.BridgeUpdateRequiredFlavorEnum mBridgeUpdateRequiredFlavor = BridgeUpdateRequiredFragment.BridgeUpdateRequiredFlavorEnum.BRIDGE_UPDATE_REQUIRED_AFTER_SETUP;

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("current_fragment_flavor")) {
            // The cast expects the extra to hold a BridgeUpdateRequiredFlavorEnum, and the same
            // value is later read in onMoreInfoClicked.
            mBridgeUpdateRequiredFlavor = (BridgeUpdateRequiredFragment.BridgeUpdateRequiredFlavorEnum) intent.getSerializableExtra("current_fragment_flavor");
        }

        replaceFragment(R.id.container, BridgeUpdateRequiredFragment.newInstance(mBridgeUpdateRequiredFlavor));
    }

    @Override
    public void setTitle(String title) {
        setScreenTitle(title);
    }

    @Override
    public void goBack() {
        finish();
    }

    @Override
    public void launchCall(String phoneNumber) {
        openTelephoneClient(phoneNumber);
    }

    @Override
    public void launchEmail(String email) {
        openEmailClient(email);
    }

    @Override
    public void launchLicenseScreen() {
        // NA
    }

    @Override
    public void launchWebPage(String url) {
        GeneralHelper.launchWebPage(this, url);
    }

    @Override
    public void launchPrivacySettingsScreen() {
        // NA
    }

    @Override
    public void launchSupportEmailScreen(SupportEmailModeEnum supportEmailModeEnum, String[] supportRecepientsEmailIds) {
        Intent intent = new Intent(this, EmailSupportActivity.class);
        intent.putExtra("SupportEmailMode", supportEmailModeEnum);
        intent.putExtra("SupportEmailRecipients", supportRecepientsEmailIds);
        // The support email screen opened from here is told not to fetch bridge logs.
        intent.putExtra("keyFetchBridgeLogs", false);
        startActivity(intent);
    }

    @Override
    public void launchRemoteAssistanceScreen() {
        // N/A
    }

    @Override
    public void onMoreInfoClicked() {
        Intent intent = new Intent(this, UpdateBridgeInformationActivity.class);
        // BRIDGE_UPDATE_REQUIRED_DURING_SETUP maps to the without-internet information flavor, and
        // any other flavor, including the AFTER_SETUP default, maps to the why-update-required
        // flavor.
        intent.putExtra("current_fragment_flavor",
                (mBridgeUpdateRequiredFlavor == BridgeUpdateRequiredFragment.BridgeUpdateRequiredFlavorEnum.BRIDGE_UPDATE_REQUIRED_DURING_SETUP) ?
                        UpdateBridgeInformationFragment.UpdateBridgeInformationFlavorEnum.UPDATE_BRIDGE_INFORMATION_WITHOUT_INTERNET :
                        UpdateBridgeInformationFragment.UpdateBridgeInformationFlavorEnum.UPDATE_BRIDGE_INFORMATION_WHY_UPDATE_REQUIRED);
        // The request code 3579 is the value matched in onActivityResult.
        startActivityForResult(intent, 3579);
    }

    @Override
    public void onUpdateInstructionsClicked() {
        Intent intent = new Intent(this, UpdateInstructionsForInstallerActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the more-info screen closes this one, and it forwards that result
        // code to whoever launched this activity. Any other result leaves the screen open.
        if (requestCode == 3579 && resultCode == RESULT_OK) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected boolean isProjectLoadedSanityRequired() {
        return false;
    }
}
