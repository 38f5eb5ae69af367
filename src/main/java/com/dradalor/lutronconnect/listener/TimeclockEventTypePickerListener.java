package com.dradalor.lutronconnect.listener;

/**
 * Used by the {@link com.dradalor.lutronconnect.dialog.TimeclockEventTypePickerDialog} for
 * Presenting the user with a choice between Weekly and Holiday Event.
 */
public interface TimeclockEventTypePickerListener {
    /**
     * Exactly one of these two is called, depending on what the user picks.
     */
    void onWeeklyEventTypeSelected();

    void onHolidayEventTypeSelected();
}
