package com.dradalor.lutronconnect.listener;

import com.dradalor.lutronconnect.common.SettingsMenuEnum;

/**
 * Interface used a communication protocol between {@link com.dradalor.lutronconnect.fragment.SettingsMenuFragment}
 * and {@link com.dradalor.lutronconnect.fragment.PageParentFragment}
 */
public interface ISettingMenuItemClickListener {
    /**
     * Handles each item in the {@link com.dradalor.lutronconnect.fragment.SettingsMenuFragment} should be submitted to the parent fragment
     * via this method and the parent fragment should decide what to do with it.
     * @param selectedOptionDetails - selected option
     */
    void onSettingOptionItemClick(final SettingsMenuEnum selectedOptionDetails);
    /**
     * Lets the parent fragment update its title to match the chosen menu item.
     */
    void setTitle(final String title);

    /**
     * When the user clicks on the "Logout" option on the  {@link com.dradalor.lutronconnect.fragment.SettingsMenuFragment}
     * we trigger this method.
     */
    void onLogoutClick();
}
