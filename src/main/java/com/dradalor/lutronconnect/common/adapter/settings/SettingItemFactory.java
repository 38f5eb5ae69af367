package com.dradalor.lutronconnect.common.adapter.settings;

import android.content.Context;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationCache;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.SettingsMenuEnum;
import com.dradalor.lutronconnect.common.enums.ApplicationModeEnum;
import com.dradalor.lutronconnect.helper.KetraHelper;
import com.dradalor.lutronconnect.helper.SystemHelper;
import com.dradalor.lutronconnect.manager.GeneralLEAPCommunicationManager;
import com.dradalor.lutronconnect.manager.ProjectManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a factory class to create setting items based on application mode and tablet / handset
 */
public class SettingItemFactory {

    private static final String LOGGER_TAG = SettingItemFactory.class.getSimpleName();

    private SettingItemFactory() {

    }

    /**
     * Creates the list of header and item rows that make up the settings menu
     * for the given application mode and device type.
     */
    public static List<SettingItemRowHolder> createSettingItems(Context context,
                                                                ApplicationModeEnum currentApplicationMode,
                                                                boolean isHandset) {
        // Row order here is display order; the adapter reads header rows as group boundaries, so
        // moving a header changes which item drops its short divider.
        List<SettingItemRowHolder> settingItemRowHolders = new ArrayList<>();

        // create home title with current system name (create header / divider)
        StringBuilder homeTitleBuilder = new StringBuilder();
        // if in remote assistance mode, prefix the home name with the remote access header
        if (ApplicationModeHelper.isRemoteAssistanceMode()) {
            homeTitleBuilder.append(context.getString(R.string.screen_header_remote_access));
            homeTitleBuilder.append("-");
        }

        // append system display name (home name)
        homeTitleBuilder.append(SystemHelper.getCurrentSystemDisplayName(context));
        // This must stay the first row, since SettingListAdapter.updateHomeName rewrites position
        // 0 as the home name header.
        SettingItemRowHolder homeTitleSectionRow = new SettingItemRowHolder(homeTitleBuilder.toString());
        settingItemRowHolders.add(homeTitleSectionRow);

        // A failed Ketra offline check is only logged, so the rest of the menu is still built
        // without the hub connection row.
        try {
            // The hub connection row is added only when the default project has Ketra and it is
            // reported offline.
            if (ProjectManager.getInstance().getDefaultProject().hasKetraProject()) {
                if (KetraHelper.isKetraOffline(GeneralLEAPCommunicationManager.getInstance().getCachedServices())) {
                    settingItemRowHolders.add(new SettingItemRowHolder(SettingsMenuEnum.KETRA_HUB_CONNECTION));
                }
            }
        } catch (IllegalStateException e) {
            AppLog.e(LOGGER_TAG, "Unable to detect Ketra offline status", e);
        }

        // customize app and homes options for both tablet and handset
        settingItemRowHolders.add(new SettingItemRowHolder(SettingsMenuEnum.CUSTOMIZE_APP));

        settingItemRowHolders.add(new SettingItemRowHolder(SettingsMenuEnum.HOMES));

        // show alert menu option (only in handset)
        if (isHandset) {
            settingItemRowHolders.add(new SettingItemRowHolder(SettingsMenuEnum.ALERT));
        }

        // show favorite setting option
        settingItemRowHolders.add(new SettingItemRowHolder(SettingsMenuEnum.FAVORITE));

        // show geofencing menu option (only in handset)
        if (isHandset) {
            settingItemRowHolders.add(new SettingItemRowHolder(SettingsMenuEnum.GEOFENCING));
        }

        // show product integration settings (Works with heading)
        String worksWithTitle = context.getString(R.string.settings_works_with_header);
        settingItemRowHolders.add(new SettingItemRowHolder(worksWithTitle));
        settingItemRowHolders.add(new SettingItemRowHolder(SettingsMenuEnum.AUDIO));
        settingItemRowHolders.add(new SettingItemRowHolder(SettingsMenuEnum.ADD_THERMOSTAT));
        settingItemRowHolders.add(new SettingItemRowHolder(SettingsMenuEnum.VOICE_INTEGRATION));

        // add account setting header (titled only in remote with account mode)
        String accountTitle = "";

        // Outside remote-with-account mode the account header still exists with empty text, so the
        // group break before Add Home is kept.
        if (currentApplicationMode == ApplicationModeEnum.REMOTE_WITH_ACCOUNT) {
            accountTitle = context.getString(R.string.settings_account_header);
        }

        settingItemRowHolders.add(new SettingItemRowHolder(accountTitle));

        if (currentApplicationMode == ApplicationModeEnum.REMOTE_WITH_ACCOUNT) {
            settingItemRowHolders.add(new SettingItemRowHolder(SettingsMenuEnum.ACCOUNT));
        }

        // add home setting
        settingItemRowHolders.add(new SettingItemRowHolder(SettingsMenuEnum.ADD_HOME));

        // show login/logout menu button for both tablet and handset
        SettingItemRowHolder loginSettingItemRow = new SettingItemRowHolder(SettingsMenuEnum.LOGOUT);

        // set proper string based on current application mode
        loginSettingItemRow.setTitleId(getLogoutStringId(currentApplicationMode));
        settingItemRowHolders.add(loginSettingItemRow);

        // create generic section row
        settingItemRowHolders.add(new SettingItemRowHolder(""));

        // only add menu item if bridge needs to be updated
        if (ApplicationCache.getInstance().isBridgeUpdateRequired()) {
            settingItemRowHolders.add(new SettingItemRowHolder(SettingsMenuEnum.BRIDGE_UPDATE));
        }

        settingItemRowHolders.add(new SettingItemRowHolder(SettingsMenuEnum.ADVANCED));

        // show help menu button for both tablet and handset
        settingItemRowHolders.add(new SettingItemRowHolder(SettingsMenuEnum.HELP));

        //if handset has a generic section row
        if (isHandset) {
            // Handsets end with an empty header, so Help is followed by a header and counts as the
            // last item in its group.
            settingItemRowHolders.add(new SettingItemRowHolder(""));
        }

        return settingItemRowHolders;
    }

    /**
     * Change string resource id based on applicaiton mode
     *
     * @param currentApplicationMode current application mode enum
     * @return string id representing the logout string
     */
    private static int getLogoutStringId(final ApplicationModeEnum currentApplicationMode) {
        int id;

        // GUEST and REMOTE_WITH_CODE share one temporary access string; any other mode, including
        // account ones, falls through to sign out.
        switch (currentApplicationMode) {
            case DEMO:
                id = R.string.settings_exit_demo_mode;
                break;
            case GUEST:
            case REMOTE_WITH_CODE:
                id = R.string.settings_exit_temporary_access;
                break;
            default:
                id = R.string.sign_out;
        }

        return id;
    }
}
