package com.dradalor.lutronconnect.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.ActivityStateListener;
import com.dradalor.lutronconnect.common.AndroidGeneralHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.LifeCycleObservable;
import com.dradalor.lutronconnect.common.eventmanager.EventManager;
import com.dradalor.lutronconnect.common.eventmanager.LifeCycleEvent;
import com.dradalor.lutronconnect.manager.ThemeResourceProvider;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.uicomponents.utils.ViewUtils;

/**
 * A base class which publishes activity life cycle updates through the {@link EventManager},
 * so we can track state. has utility methods such as working with progressbar
 */
public abstract class BaseActivity extends AppCompatActivity implements LifeCycleObservable,
        ActivityStateListener {

    public static final String LOGGER_TAG = BaseActivity.class.getSimpleName();

    private static final int DEFAULT_DISCONNECT_TIMEOUT_SECONDS = 10;
    // The instance of the progressDialog which will be shown, dismissed on applicable events
    private ProgressDialog mProgressDialog = null;
    // The currently set theme that's set for all activities
    private int mCurrentTheme = 0;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // The theme is read before setTheme and super.onCreate, because a theme must be set before
        // any views are inflated. onResume compares against this value to detect a theme change.
        mCurrentTheme = ThemeResourceProvider.getTheme();
        updateTheme();
        if(!ConnectApplication.isTablet()) {
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Exception e) {
                //Don't do anything, just avoid the crash
            }
        }
        setupWindow();
        // When models had to be rebuilt, super.onCreate gets null so no saved fragment state is
        // restored, and subclass setup in onCreateOverridden is skipped.
        if (!handleProjectLoadedSanity()) {
            super.onCreate(savedInstanceState);
            onCreateOverridden(savedInstanceState);
        }else{
            super.onCreate(null);
        }
        notifyLifeCycleChange(LifeCycleEvent.LifeCycleAction.CREATE);
    }

    /**
     * A hook to set any window specific properties
     */
    protected void setupWindow(){

    }

    protected void onCreateOverridden(Bundle savedInstanceState) {

    }

    /**
     * Updates the application theme if applicable
     */
    protected void updateTheme() {
        setTheme(mCurrentTheme);
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // A theme changed elsewhere restarts this activity; RESUME is not published and the
        // subclass resume hook is not run for this instance.
        if (mCurrentTheme != ThemeResourceProvider.getTheme()) {
            AppLog.i(LOGGER_TAG, "Reloading activity for theme change");
            restartActivityWithoutAnimation(false);
        } else {
            notifyLifeCycleChange(LifeCycleEvent.LifeCycleAction.RESUME);
            // The sanity check runs on every resume, so models can be rebuilt after the process
            // has been restored.
            if (!handleProjectLoadedSanity()) {
                onResumeOverridden();
            }
        }
    }

    protected void onResumeOverridden() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        notifyLifeCycleChange(LifeCycleEvent.LifeCycleAction.PAUSE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }

        notifyLifeCycleChange(LifeCycleEvent.LifeCycleAction.DESTROY);
    }

    /**
     * A hook to enable the specific activity for project sanity checks.
     *
     * @return true if activity has to verify project and models sanity
     */
    protected boolean isProjectLoadedSanityRequired() {
        return true;
    }

    /**
     * Rebuilds the models if needed by the activity.
     *
     * @return true if rebuilding was required
     */
    private boolean handleProjectLoadedSanity() {
        return isProjectLoadedSanityRequired() && GeneralHelper.rebuildModelsIfNeeded(this);
    }

    @Override
    public void notifyLifeCycleChange(LifeCycleEvent.LifeCycleAction lifeCycleAction){
        EventManager.getInstance().publish(new LifeCycleEvent(this, lifeCycleAction));
    }

    public void showProgressDialog(final String message) {
        showProgressDialog(message, null);
    }

    public void showProgressDialog(final int msgResId) {
        this.showProgressDialog(this.getString(msgResId));
    }

    /**
     * Shows a progress dialog.
     *
     * @param message        The message to be displayed with the dialog
     * @param cancelListener The cancel listener to register
     */
    public void showProgressDialog(final String message, final DialogInterface.OnCancelListener cancelListener) {

        // Create the progress dialog if it hasn't yet been initialized
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }

        // A dialog is cancelable only when a cancel listener is given. A later call with no
        // listener makes it non-cancelable again, but the old listener stays set.
        if (cancelListener != null) {
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(cancelListener);
        } else {
            mProgressDialog.setCancelable(false);
        }

        mProgressDialog.setCanceledOnTouchOutside(false);

        mProgressDialog.setMessage(message);
        // Showing a dialog while finishing could leak its window, so nothing is shown then. A
        // dialog already showing just gets the new message.
        if (!mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Hides the progess dialog
     */
    public void hideProgressDialog() {
        // The dialog is not dismissed while finishing; onDestroy cancels it instead.
        if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Opens the Google Play Store with a specific package if its available
     *
     * @param appPackageName The package name of the app to install
     */
    protected void openGooglePlayStorePackage(final String appPackageName) {
        GeneralHelper.navigateToGooglePlayStorePackage(this, appPackageName);
    }

    /**
     * Opens the email client addressed to the given address
     */
    protected void openEmailClient(final String toAddress) {
        if (toAddress != null) {
            final Intent emailIntent = AndroidGeneralHelper.getEmailIntent(this, new String[]{toAddress});
            emailIntent.setType("text/plain");
            if (GeneralHelper.isIntentSafe(this, emailIntent)) {
                AppLog.i(LOGGER_TAG, "Starting email intent");
                startActivity(emailIntent);
            } else {
                AppLog.e(LOGGER_TAG, "No email client found.");
            }
        }
    }

    /**
     * Opens the dialer with the given number. Notify of any failure cases
     *
     * @param contactNumber The number to open in the call window
     */
    public void openTelephoneClient(final String contactNumber) {
        AppLog.i(LOGGER_TAG, "Launch call called with number " + contactNumber);
        // Without a ready SIM, calls are refused even if a dialer app exists.
        if (CommonUtils.isNullOrEmpty(contactNumber) || !isTelephonyEnabled()) {
            showUnableToCallDialog();
        } else {
            startDialActivity(contactNumber);
        }
    }

    /**
     * Determines whether the user's phone supports telephony
     *
     * @return true is telephony is enabled. false otherwise
     */
    private boolean isTelephonyEnabled() {
        final TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        final boolean isSimSupport =
                (telephonyManager != null
                        && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY);
        AppLog.i(LOGGER_TAG, "Telephone enabled " + isSimSupport);
        return isSimSupport;
    }

    /**
     * Starts a Dial activity with the given phone number. Shows the unable to call dialog if no
     * activity can be found to handle the call
     *
     * @param contactNumber The number to dial out to.
     */
    private void startDialActivity(String contactNumber) {
        AppLog.d(LOGGER_TAG, "Start dial activity called");
        if (!CommonUtils.isNullOrEmpty(contactNumber)) {
            final Intent callIntent = new Intent(Intent.ACTION_DIAL);
            // The safety check runs before data is set, so it tests only that some app handles
            // ACTION_DIAL.
            if (GeneralHelper.isIntentSafe(this, callIntent)) {
                // Runs whenever the number contains at least one digit, despite the log text;
                // keypad letters such as those in 1-800-FLOWERS become digits.
                if (contactNumber.matches(".*\\d.*")) {
                    AppLog.d(LOGGER_TAG, "Found text in number");
                    contactNumber = PhoneNumberUtils.convertKeypadLettersToDigits(contactNumber);
                }
                callIntent.setData(Uri.parse("tel:" + contactNumber));
                startActivity(callIntent);
            } else {
                // Failed. Can't find any applications to handle the call
                showUnableToCallDialog();
            }
        } else { // Invalid contact number passed
            AppLog.e(LOGGER_TAG, "Invalid contact number passed");
        }
    }

    private void showUnableToCallDialog() {
        GUIHelper.makeGenericDialogWindow(this, getString(R.string.unable_to_call));
    }

    /**
     * Restarts the activity without an animation, and flags the intent as reloaded due to a theme
     * change
     */
    public void restartActivityWithoutAnimation(boolean removeAnimation) {
        // Finishes and relaunches with the same intent. The added extras tell the new instance the
        // reload came from a theme change.
        finish();
        if (removeAnimation) {
            // Zero resources disable the exit transition; this must follow finish to take effect.
            overridePendingTransition(0, 0);
        }
        Intent intent = getIntent();
        intent.putExtra("EXTRA_ACTIIVTY_RELOADED_DUE_TO_THEME_CHANGE", true);
        intent.putExtra("EXTRA_TABLET_SETTINGS_RETURN_TO_THEMES",true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Determines whether the theme changed for the current activity
     *
     * @return true if theme changed. false otherwise
     */
    protected boolean didThemeChange() {
        return getIntent().getBooleanExtra("EXTRA_ACTIIVTY_RELOADED_DUE_TO_THEME_CHANGE", false);
    }

    /**
     * Determines whether the tablet settings should return to the themes screen
     *
     * @return true if theme changed. false otherwise
     */
    public boolean didTabletThemeChange(){
        return getIntent().getBooleanExtra("EXTRA_TABLET_SETTINGS_RETURN_TO_THEMES", false);
    }

    public void clearTabletThemeChangeFlags(){
        // Only the tablet flag is removed; the theme-reload flag stays on the intent.
        getIntent().removeExtra("EXTRA_TABLET_SETTINGS_RETURN_TO_THEMES");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            Drawable icon = menuItem.getIcon();
            if (icon != null) {
                // Tints every menu icon with the current theme's primary color on each menu
                // preparation.
                menuItem.setIcon(ViewUtils.multiplyWithColorAttribute(this, icon, R.attr.colorPrimary));
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void activityIsNowInBackground() {
    }

    @Override
    public void activityIsNowInForeground() {
    }

    @Override
    public int getSecondsToWaitBeforeDisconnect() {
        return DEFAULT_DISCONNECT_TIMEOUT_SECONDS;
    }

}
