/*
 * Hosts the voice alias configuration fragment, choosing from the launch extras whether it edits
 * one area's items or only the home favorites, and watches the telnet connection while on screen.
 * Disconnect notices from TelnetManager go to TelnetReconnectHelper, which reports back through
 * the static TelnetReconnectionHandler; that handler dismisses popups and, if the link was not
 * restored, stops listening and shows the unable-to-connect screen. Receivers are registered in
 * onCreate and in onResume outside demo mode, and removed in onPause. Back presses go to an
 * optional listener before the default behaviour.
 */
package com.dradalor.lutronconnect.voice.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.BaseMenuActivity;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.DradalorHandler;
import com.dradalor.lutronconnect.common.TelnetReconnectHelper;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.lutronconnect.listener.TelnetConnectReceiver;
import com.dradalor.lutronconnect.listener.TelnetDisconnectReceiver;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.manager.ThemeResourceProvider;
import com.dradalor.lutronconnect.voice.fragment.VoiceAliasConfigFragment;

/**
 * This class has been created for launching fragments for voice integration section.
 */
public class VoiceAliasConfigActivity extends BaseMenuActivity implements IFragmentTitleListener, TelnetDisconnectReceiver, TelnetConnectReceiver {
    private static final String LOGGER_TAG = VoiceAliasConfigActivity.class.getSimpleName();
    private static final int INVALID_AREA_ID = -1;

    /**
     * The handler reads this field from the activity when each message arrives, so it always uses
     * the helper currently assigned here.
     */
    private TelnetReconnectHelper mTelnetHelper;

    @Override
    protected void updateTheme() {
        setTheme(ThemeResourceProvider.getTranslucentTheme());
    }

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        // On large tablets the screen is shown as a modal popover instead of full screen.
        if (shouldShowAsPopover()) {
            setupViewForTabletModalPopover();
        }
        mTelnetHelper = new TelnetReconnectHelper(this, new VoiceAliasConfigActivity.TelnetReconnectionHandler(this));
        TelnetManager.getInstance().addTelnetDisconnectReceiver(this);
        // Connect notices are watched only on tablets; telnetConnected re-adds the disconnect
        // receiver after a lost link removed it.
        if (ConnectApplication.isTablet()) {
            TelnetManager.getInstance().addTelnetConnectReceiver(this);
        }

        Intent intent = getIntent();
        if (intent != null) {
            Bundle intentBundle = intent.getExtras();
            // getExtras is used without a null check, so any launching intent must carry extras.
            String projectItemUuid = intentBundle.getString("selected_area_uuid");
            VoiceAliasConfigFragment.VoiceEditorScope voiceEditorScope = getVoiceEditorScope(intentBundle);
            ItemTypesEnum itemTypesEnum = getDisplayType(intentBundle);

            // An area uuid takes precedence: if both a uuid and the favorites scope are present,
            // the whole-area editor is shown. With neither, no fragment is added.
            if (projectItemUuid != null) {
                AppLog.i(LOGGER_TAG, "Going to create alias config screen for whole area.");
                replaceFragment(R.id.container, VoiceAliasConfigFragment.newInstance(projectItemUuid, itemTypesEnum));
            } else if (voiceEditorScope == VoiceAliasConfigFragment.VoiceEditorScope.HOME_GLANCE_FAVORITES) {
                AppLog.i(LOGGER_TAG, "Going to create alias config screen for favorites only.");
                replaceFragment(R.id.container, VoiceAliasConfigFragment.newInstance(voiceEditorScope, itemTypesEnum));
            }

        } else {
            AppLog.i(LOGGER_TAG, "No parameters found. Blank screen");
        }
    }

    /**
     * Returns null when the extra is missing; a value of another type would throw
     * ClassCastException.
     */
    private VoiceAliasConfigFragment.VoiceEditorScope getVoiceEditorScope(Bundle intent) {
        return (VoiceAliasConfigFragment.VoiceEditorScope) intent.get("key_editor_scope");
    }

    private ItemTypesEnum getDisplayType(Bundle bundle) {
        return (ItemTypesEnum) bundle.get("selected_item_type");
    }

    @Override
    public void setTitle(String title) {
        setScreenTitle(title);
    }

    @Override
    public void goBack() {
        // Calls the superclass directly, so any registered back listener is bypassed.
        super.onBackPressed();
    }

    public interface OnBackPressedListener {
        void onParentBackPressed(Activity activity);
    }

    private OnBackPressedListener mOnBackPressedListener;

    /**
     * Only one listener is kept; a new one replaces the old, and passing null restores default
     * back handling.
     */
    public void setBackPressedListener(OnBackPressedListener p_onBackPressedListener) {
        mOnBackPressedListener = p_onBackPressedListener;
    }

    @Override
    public void onBackPressed() {
        if (mOnBackPressedListener != null) {
            mOnBackPressedListener.onParentBackPressed(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean shouldShowAsPopover() {
        return ConnectApplication.isLargeTablet();
    }

    /**
     * Defines a handler for when the connection to the telnet server is lost
     */
    private static class TelnetReconnectionHandler extends DradalorHandler<VoiceAliasConfigActivity> {
        public TelnetReconnectionHandler(VoiceAliasConfigActivity target) {
            super(target);
        }

        @Override
        public void handleMsg(Message msg) {
            VoiceAliasConfigActivity activity = getTarget();
            TelnetReconnectHelper helper = activity.mTelnetHelper;
            // Messages arriving after finish() are dropped so no dialog is shown over a closing
            // activity.
            if (!activity.isFinishing()) {

                helper.dismissPopups();

                if (helper.connected()) {
                    AppLog.i(LOGGER_TAG, "Connection Recreated");
                } else {
                    AppLog.i(LOGGER_TAG, "Connection Disconnected");

                    // Stops further disconnect notices so one lost link shows the error once;
                    // telnetConnected or the next resume registers again.
                    TelnetManager.getInstance().removeTelnetDisconnectReceiver(activity);

                    activity.showDisconnectError(helper.getDisconnectReasonFromMsg(msg));
                }
            }
        }
    }

    /**
     * Passes a lost connection to the reconnect helper; a null reason is ignored.
     */
    @Override
    public void telnetDisconnected(final ConnectivityErrorEnum disconnectReason) {
        if (disconnectReason != null && !isFinishing()) {
            mTelnetHelper.handleDisconnect(disconnectReason);
        }
    }

    @Override
    protected void onResumeOverridden() {
        super.onResumeOverridden();
        // In demo mode no new helper is built and no reconnect is attempted; the helper from
        // onCreate stays assigned.
        if (!ApplicationModeHelper.isDemoMode()) {
            // A fresh helper and handler replace the one that onPause reset.
            mTelnetHelper = new TelnetReconnectHelper(this, new VoiceAliasConfigActivity.TelnetReconnectionHandler(this));
            TelnetManager.getInstance().addTelnetDisconnectReceiver(this);
            mTelnetHelper.reconnectIfNeeded();
        }
    }

    private void showDisconnectError(final ConnectivityErrorEnum connectivityError) {
        mTelnetHelper.showUnableToConnectScreen(connectivityError);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing both receivers means no telnet callbacks reach the activity while it is paused.
        TelnetManager.getInstance().removeTelnetDisconnectReceiver(this);
        TelnetManager.getInstance().removeTelnetConnectReceiver(this);
        if (mTelnetHelper != null) {
            mTelnetHelper.reset();
        }
    }

    @Override
    public void telnetConnected() {
        // Re-registers for disconnects after the handler removed this activity on a lost link.
        TelnetManager.getInstance().addTelnetDisconnectReceiver(this);
    }

}
