package com.dradalor.lutronconnect.common.adapter.settings;

import com.dradalor.lutronconnect.common.SettingsMenuEnum;

/**
 * This data class represents a settings item row that could be a header or a row item in the settings menu
 */
public class SettingItemRowHolder {
    /**
     * These values are returned as RecyclerView view types, so they must stay distinct.
     */
    static final int HEADER = 0;
    public static final int ITEM = 1;
    /**
     * item type that this setting row component represents (header / item)
     */
    private int mItemType;
    /**
     * Header text if item type is header
     */
    private String mHeaderText;
    /**
     * Setting menu enum if item type is item
     */
    private SettingsMenuEnum mSettingsMenuEnum;
    /**
     * Setting item drawable id on the left side
     */
    private int mDrawableId;
    /**
     * Setting item title id
     */
    private int mTitleId;

    /**
     * Constructor for array header type for settings item row
     *
     * @param headerText header text of the section
     */
    SettingItemRowHolder(String headerText) {
        // Header rows leave the menu enum null and the drawable and title ids at 0.
        this.mItemType = HEADER;
        this.mHeaderText = headerText;
    }

    /**
     * Constructor for array item type for settings item row
     *
     * @param settingsMenuEnum enum representing the setting menu item in the settings item row
     */
    SettingItemRowHolder(SettingsMenuEnum settingsMenuEnum) {
        // Drawable and title are copied once from the enum, so later setTitleId overrides only
        // this row.
        this.mItemType = ITEM;
        this.mSettingsMenuEnum = settingsMenuEnum;
        mDrawableId = this.mSettingsMenuEnum.getDrawableId();
        mTitleId = this.mSettingsMenuEnum.getTitleId();
    }

    int getItemType() {
        return this.mItemType;
    }

    String getHeaderText() {
        return this.mHeaderText;
    }

    SettingsMenuEnum getSettingMenuEnum() {
        return this.mSettingsMenuEnum;
    }

    public void setHeaderText(String headerText) {
        this.mHeaderText = headerText;
    }

    int getDrawableId() {
        return this.mDrawableId;
    }

    int getTitleId() {
        return this.mTitleId;
    }

    void setTitleId(int mTitleId) {
        this.mTitleId = mTitleId;

    }
}
