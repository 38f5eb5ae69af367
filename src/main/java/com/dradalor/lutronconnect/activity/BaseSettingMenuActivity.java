package com.dradalor.lutronconnect.activity;

import androidx.fragment.app.Fragment;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.HomeSyncEnum;
import com.dradalor.lutronconnect.common.SettingsMenuEnum;
import com.dradalor.lutronconnect.communication.events.AlertCountChangeEvent;
import com.dradalor.lutronconnect.fragments.setting.SettingMenuFragment;
import com.dradalor.lutronconnect.listener.ISettingMenuItemClickListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the screens that host the settings menu: the menu's clicks arrive here and each chosen
 * item goes to {@link #onOptionClicked(SettingsMenuEnum)}; "Sign out" signs out (or leaves demo /
 * temporary access) after a confirmation. While resumed (registered by
 * {@link BaseConnectedActivity}), the screen receives the home sync and alert count events of the
 * EventBus.
 */
public abstract class BaseSettingMenuActivity extends BaseConnectedActivity implements ISettingMenuItemClickListener {

    @Override
    public void onSettingOptionItemClick(final SettingsMenuEnum selectedOptionDetails) {
        // Every item except sign-out ends up in the subclass's onOptionClicked.
        onOptionClicked(selectedOptionDetails);
    }

    @Override
    public void onLogoutClick() {
        // The confirmation comes before signing out or leaving demo/temporary access.
        GeneralHelper.handleExitDemoOrSignOut(this);
    }

    /**
     * Shows what the chosen settings item leads to.
     */
    protected abstract void onOptionClicked(SettingsMenuEnum item);

    /**
     * The text shown in place of a setting that the current mode (demo) does not offer.
     */
    protected String getSettingDescription(final SettingsMenuEnum item) {
        // The demo mode title, a colon and a space, then the item's own title.
        return getString(R.string.demo_mode_title) + ": " + getString(item.getTitleId());
    }

    /**
     * A home sync finished; subclasses refresh what shows the homes.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HomeSyncEnum status) {
    }

    /**
     * The alert counts changed; the menu's Alerts row shows the new count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AlertCountChangeEvent event) {
        // Every attached SettingMenuFragment is updated. When none is attached, the event changes
        // nothing.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingMenuFragment) {
                ((SettingMenuFragment) fragment).setAlertSubtext();
            }
        }
    }
}
