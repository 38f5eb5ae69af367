package com.dradalor.lutronconnect.common;

/**
 * A schedule made of selected days of the week.
 */
public interface WeeklySchedule {
    /**
     * Add a single day to the schedule.
     */
    void addDay(final DradalorConstant.DAYS_OF_THE_WEEK day);

    /**
     * Remove a single day from the schedule.
     */
    void removeDay(final DradalorConstant.DAYS_OF_THE_WEEK day);

    /**
     * Returns array where each entry represents if a day of the week is included.
     */
    boolean[] getSelectedDays();
}
