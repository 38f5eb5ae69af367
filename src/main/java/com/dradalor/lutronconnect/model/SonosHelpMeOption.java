/*
 * Holds a help option's title and description for display. The title is stored with a colon
 * appended, so "Reset" becomes "Reset:".
 */
package com.dradalor.lutronconnect.model;

public class SonosHelpMeOption {
    private final String mTitle;
    private final String mDescription;

    public SonosHelpMeOption(String title, String description) {
        mTitle = title + ":";
        mDescription = description;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
