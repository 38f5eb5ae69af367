package com.dradalor.lutronconnect.listener;

import com.dradalor.lutronconnect.common.enums.SupportEmailModeEnum;

/**
 * Handles the different types of launches that can be triggered by the {@link com.dradalor.lutronconnect.dialog.HelpSupportOptionsDialog} dialog
 */
public interface IHelpOptionClickListener {
    void launchWebPage(final String url);
    void launchCall(final String contactNumber);
    void launchEmail(final String emailAddress);
    void launchRemoteAssistanceScreen();
    void launchPrivacySettingsScreen();
    void launchLicenseScreen();
    /**
     * The dealer numbers are passed to the support email screen together with the mode.
     */
    void launchSupportEmailScreen(final SupportEmailModeEnum supportEmailMode, final String[] dealerPhoneNumbers);
}
