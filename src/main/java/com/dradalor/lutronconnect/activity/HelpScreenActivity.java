/*
 * Hosts HelpFragment and carries out its help actions: phone calls, email, web pages, and opening
 * the license, remote assistance, privacy and support-email screens. It also decides whether the
 * support-email screen should fetch bridge logs, and passes that flag on in the intent it starts.
 */
package com.dradalor.lutronconnect.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.enums.SupportEmailModeEnum;
import com.dradalor.lutronconnect.fragments.setting.HelpFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.lutronconnect.listener.IHelpOptionClickListener;

/**
 * An activity which holds the Getting Help options.
 */
@SuppressWarnings("checkstyle:finalclass")
public class HelpScreenActivity extends BaseMenuActivity implements IFragmentTitleListener, IHelpOptionClickListener {

    /**
     * Key read from the incoming intent and written into the support-email intent, so the flag
     * passes through unchanged.
     */
    public static final String INTENT_KEY_FETCH_BRIDGE_LOGS = "keyFetchBridgeLogs";

    /**
     * Fetches logs only outside demo mode by default. An incoming intent overrides this, and falls
     * back to the same default when the extra is absent.
     */
    private boolean mShouldFetchBridgeLogs = !ApplicationModeHelper.isDemoMode();

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        final Intent intent = getIntent();
        if (intent != null) {
            mShouldFetchBridgeLogs = intent.getBooleanExtra(INTENT_KEY_FETCH_BRIDGE_LOGS,
                    !ApplicationModeHelper.isDemoMode());
        }

        replaceFragment(R.id.container, new HelpFragment());
    }

    @Override
    public void setTitle(String title) {
        setScreenTitle(title);
    }

    @Override
    public void goBack() {
        // Finishes the activity instead of changing fragments, so back from the help fragment
        // closes the whole screen.
        finish();
    }

    @Override
    public void launchCall(String phoneNumber) {
        openTelephoneClient(phoneNumber);
    }

    @Override
    public void launchEmail(String emailAddress) {
        openEmailClient(emailAddress);
    }

    @Override
    public void launchLicenseScreen() {
        startActivity(new Intent(this, LicenceOpenSourceScreenActivity.class));
    }

    @Override
    public void launchRemoteAssistanceScreen() {
        startActivity(new Intent(this, RemoteAssistanceActivity.class));
    }

    @Override
    public void launchPrivacySettingsScreen() {
        startActivity(PrivacySettingsActivity.newIntent(this));
    }

    @Override
    public void launchWebPage(String url) {
        GeneralHelper.launchWebPage(this, url);
    }

    @Override
    public void launchSupportEmailScreen(final SupportEmailModeEnum emailMode, final String[] recipients) {
        // The support screen receives the email mode, the recipients and the log flag under these
        // three keys.
        final Intent intent = new Intent(this, EmailSupportActivity.class);
        intent.putExtra("SupportEmailMode", emailMode);
        intent.putExtra("SupportEmailRecipients", recipients);
        intent.putExtra(INTENT_KEY_FETCH_BRIDGE_LOGS, mShouldFetchBridgeLogs);
        startActivity(intent);
    }

    @Override
    protected boolean isProjectLoadedSanityRequired() {
        return false;
    }
}
