package com.dradalor.lutronconnect.builder;

import android.view.Menu;

/**
 * A series of constants used by the builder
 */
public class BuilderConstant {
    /**
     * Builder backend base command
     */
    public static final String BUILD_BASE_COMMAND = "#BUILD";
    /**
     * Error message from the builder
     */
    public static final String BUILD_RESPONSE_ERROR = "~BUILD,ERROR";
    /**
     * Success message from the builder
     */
    public static final String BUILD_RESPONSE_SUCCESS = "~BUILD,OK";
    /**
     * Builder action
     */
    public static final int BUILD_ACTION_CREATE   = 1;
    /**
     * Builder action
     */
    public static final int BUILD_ACTION_DELETE   = 2;
    /**
     * Builder action
     */
    public static final int BUILD_ACTION_ASSIGN   = 3;
    /**
     * Builder action
     */
    public static final int BUILD_ACTION_UNASSIGN = 4;
    /**
     * Builder succeeded
     */
    public static final int BUILD_OK = 0;
    /**
     * Builder error
     */
    public static final int BUILD_ERROR_A = 1;
    /**
     * Builder error
     */
    public static final int BUILD_ERROR_B = 2;
    /**
     * Builder error
     */
    public static final int BUILD_ERROR_C = 3;
    /**
     * Other error
     */
    public static final int OTHER_ERROR_A = 4;
    /**
     * Other error
     */
    public static final int OTHER_ERROR_B = 5;
    /**
     * Timeout error
     */
    public static final int TIMEOUT_ERROR = 6;

    /**
     * Click callback used by the builder UI.
     */
    public interface BuilderClickListener {
        /**
         * Takes no arguments, so whatever is clicked must be captured by the implementation.
         */
        void doOnClick();
    }

    /** The states in which the builder UI can operate. */
    public enum BuilderUiMode {
        /** User browses their current events and select one for editing or add a new one. */
        EventList,
        /** User edits all properties of an event (days, modes, time, name). */
        EditEvent,
        /** User adds or removes zones. */
        AddRemoveZones,
        /** User tweaks the settings of individual zones. */
        TweakZone,
        /** User adds or removes dates for an event. */
        AddRemoveDates
    }

    /** A visual host for the editor. */
    public interface BuilderUiHost {
        /** Modify menu items on the toolbar after switching fragments, etc. */
        void setupToolbar(Menu menu);
        /** Modify the header appearance after switching fragments, etc. */
        void setupHeaderForMode(BuilderUiMode mode, BuilderClickListener listener);
        /** Modify the header label (e.g. with the name of an event that we're tweaking the zones for). */
        void setHeaderText(String name);
        /** Get the ID of the view that contains fragments swapped in and out on screen. */
        int getFragmentContainerID();
    }
}
