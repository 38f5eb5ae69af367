/*
 * Lists the settings menu entries, each holding a string resource id for its title and a drawable
 * id for its icon, read back through getTitleId and getDrawableId.
 */
package com.dradalor.lutronconnect.common;

import com.dradalor.lutronconnect.R;

public enum SettingsMenuEnum {

    /**
     * Declaration order fixes each entry's ordinal and the order of values(), so inserting or
     * moving an entry changes both.
     */
    CUSTOMIZE_APP(R.string.settings_customize_app, R.drawable.ic_customize_app),
    HOMES(R.string.edit_home_title, R.drawable.ic_edit_home),
    ALERT(R.string.settings_alerts, R.drawable.ic_alerts),
    FAVORITE(R.string.settings_favorites, R.drawable.ic_favorites),
    GEOFENCING(R.string.geofencing_settings_title, R.drawable.ic_arriving_leaving_home),
    ADD_THERMOSTAT(R.string.thermostats, R.drawable.ic_thermostats),
    AUDIO(R.string.audio, R.drawable.ic_audio),
    HELP(R.string.settings_help, R.drawable.ic_help),
    ACCOUNT(R.string.settings_account, R.drawable.ic_edit_account),
    BRIDGE_UPDATE(R.string.title_bridge_update_available, R.drawable.ic_bridge_update),
    KETRA_HUB_CONNECTION(R.string.lbl_ketra_hub_connection_setting, R.drawable.ic_ketra_hub_connection),
    ADVANCED(R.string.advanced, R.drawable.ic_gear),
    ADD_HOME(R.string.settings_add_home, R.drawable.ic_add_home),
    VOICE_INTEGRATION(R.string.settings_voice_integration, R.drawable.ic_voice),
    LOGOUT(R.string.sign_out, R.drawable.ic_sign_out);

    /**
     * Set once in the constructor; the enum has no setters.
     */
    private int mResId;
    private int mDrawableId;

    SettingsMenuEnum(int resId, int drawableId) {
        this.mResId = resId;
        this.mDrawableId = drawableId;
    }

    public int getTitleId() {
        return mResId;
    }

    public int getDrawableId() {
        return mDrawableId;
    }
}
