/*
 * Tracks the lighting system's current time, date, sunrise and sunset as reported over the telnet
 * connection, and estimates the present moment between reports. A single shared instance registers
 * with TelnetManager as a SystemNaturalTimerReceiver. startTimer sends ?SYSTEM queries at once and
 * then every five minutes, and the replies arrive in naturalTimeReceived, which stores the strings
 * and rebuilds the Date fields. Sunrise and sunset are always placed on the date of the current
 * estimate, with only their hour and minute taken from the reply.
 */
package com.dradalor.lutronconnect.manager;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.listener.SystemNaturalTimerReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SystemTimeManager implements SystemNaturalTimerReceiver {

    private static final String LOGGER_TAG = SystemTimeManager.class.getSimpleName();

    private static SystemTimeManager sSystemTimeManager;
    /**
     * Multiplied by 1000 in startTimer, giving a 300000 ms initial delay and the same period
     * between refreshes.
     */
    private static final int RATE_OF_CURRENT_TIME_UPDATE = 300; //in seconds (5 minutes)
    /**
     * Divisor that turns System.nanoTime differences into milliseconds; for example,
     * 90,000,000,000 ns / 1,000,000 = 90,000 ms.
     */
    private static final int NANO_TO_MILLI = 1000000;

    private static final String CURRENT_TIME_ACTION_NUMBER = "1";
    private static final String CURRENT_DATE_ACTION_NUMBER = "2";

    private static final String SUNRISE_ACTION_NUMBER = "7";
    private static final String SUNSET_ACTION_NUMBER = "6";

    private final String SYSTEM_TIME_QUERY_COMMAND = "?SYSTEM,";

    /**
     * System.nanoTime reading taken when mCurrentTime was last set. Because that clock is
     * monotonic, changes to the device's wall clock don't shift the estimate.
     */
    private long mNameTimeFetched;
    private Date mCurrentTime;

    private Timer mTimer;

    private String mCurrentTimeOfDay;
    private String mCurrentDate;

    private Date mSunriseTime;
    /**
     * The HH:mm strings are kept beside the Dates so that parseCurrentTime can place sunrise and
     * sunset again on a newly reported date.
     */
    private String mSunRiseTimeString = "06:00"; //default if has not been set elsewhere

    private Date mSunsetTime;
    private String mSunSetTimeString = "18:00"; //default if has not been set elsewhere

    private final SimpleDateFormat formatter = new SimpleDateFormat("EEEE", Locale.US);

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static SystemTimeManager getInstance() {
        if (sSystemTimeManager == null) {
            sSystemTimeManager = new SystemTimeManager();
        }

        return sSystemTimeManager;
    }

    private SystemTimeManager() {
        // mCurrentTime and mNameTimeFetched must be set before the formatDate calls below, because
        // formatDate reads getCurrentTime, which uses both fields.
        mCurrentTime = new Date();
        TelnetManager.getInstance().removeSystemNaturalTimeUpdateReceiver(this);
        // Registers this instance so that system time replies reach naturalTimeReceived.
        TelnetManager.getInstance().addSystemNaturalTimeUpdateReceiver(this);

        mNameTimeFetched = System.nanoTime();

        mSunriseTime = formatDate("HH:mm", mSunRiseTimeString);
        mSunsetTime = formatDate("HH:mm", mSunSetTimeString);
    }

    /**
     * Returns the copy of sunrise time, so caller can't modify it.
     *
     * @return the copy of current sunrise time
     */
    public Date getSunRiseTime() {
        return new Date(mSunriseTime.getTime());
    }

    /**
     * Returns the copy of Sunset time, so caller can't modify it.
     *
     * @return the copy of current sunset time
     */
    public Date getSunSetTime() {
        return new Date(mSunsetTime.getTime());
    }

    /**
     * Returns the copy of current natural time, so caller can't modify it.
     *
     * @return the copy of current time
     */
    public Date getCurrentTime() {
        // Milliseconds since the last report, added to the reported time; for example, a report of
        // 14:05:00 read 90 s later yields 14:06:30.
        long differenceFromLastQuery = (System.nanoTime() - mNameTimeFetched) / NANO_TO_MILLI;
        return new Date(mCurrentTime.getTime() + differenceFromLastQuery);
    }

    private void querySystemNaturalTime() {
        // Sunrise and sunset are not queried in demo mode, while querySystemCurrentTime below
        // sends its queries without that check.
        if (!ApplicationModeHelper.isDemoMode()) {
            TelnetManager.getInstance().sendCommands(SYSTEM_TIME_QUERY_COMMAND + SUNRISE_ACTION_NUMBER,
                    SYSTEM_TIME_QUERY_COMMAND + SUNSET_ACTION_NUMBER);
        }
    }

    private void querySystemCurrentTime() {
        TelnetManager.getInstance().sendCommands(SYSTEM_TIME_QUERY_COMMAND + CURRENT_TIME_ACTION_NUMBER,
                SYSTEM_TIME_QUERY_COMMAND + CURRENT_DATE_ACTION_NUMBER);
    }

    @Override
    public void naturalTimeReceived(String response, String timeOfDay) {
        // Time and date come back as separate replies, so the current time is parsed only once
        // both have been seen. After that, each reply of either kind parses again, pairing its
        // value with the latest value of the other.
        switch (response) {
            case "~SYSTEM,7,": //sunrise
                mSunRiseTimeString = timeOfDay;
                mSunriseTime = formatDate("HH:mm", timeOfDay);
                break;
            case "~SYSTEM,6,": //sunset
                mSunSetTimeString = timeOfDay;
                mSunsetTime = formatDate("HH:mm", timeOfDay);
                break;
            case "~SYSTEM,1,": //current time of day
                mCurrentTimeOfDay = timeOfDay;
                if (mCurrentDate != null) {
                    parseCurrentTime();
                }
                break;
            case "~SYSTEM,2,": //current date
                mCurrentDate = timeOfDay;
                if (mCurrentTimeOfDay != null) {
                    parseCurrentTime();
                }
                break;
        }
    }

    private void parseCurrentTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);

        try {
            mCurrentTime = dateFormat.parse(mCurrentDate + " " + mCurrentTimeOfDay);

            // Sunrise and sunset are rebuilt here so that they fall on the newly reported date.
            mSunriseTime = formatDate("HH:mm", mSunRiseTimeString);
            mSunsetTime = formatDate("HH:mm", mSunSetTimeString);

            // This resets the baseline, so the elapsed offset in getCurrentTime starts again from
            // this report. On a ParseException neither field changes, and the previous estimate
            // keeps advancing.
            mNameTimeFetched = System.nanoTime();
        } catch (ParseException e) {
            AppLog.e(LOGGER_TAG, "Current time is not in format of MM/dd/yyyy HH:mm", e);
        }
    }

    private static void copyHoursAndMinutes(Calendar cal, Date date) {
        Calendar time = Calendar.getInstance();
        time.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
    }

    /**
     * Returns the date, seconds and milliseconds of getCurrentTime combined with the hour and
     * minute parsed from date; for example, an estimate of 09:12:45 and "18:30" give 18:30:45 on
     * the same day. If parsing fails, convertedDate keeps the device's present time, so its hour
     * and minute are used instead.
     */
    private Date formatDate(String dateFormat, String date) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        Date convertedDate = new Date();

        try {
            convertedDate = formatter.parse(date);
        } catch (ParseException e) {
            AppLog.e(LOGGER_TAG, "formatDate Error Date Format: " + dateFormat + " unable to parse", e);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getCurrentTime());

        copyHoursAndMinutes(calendar, convertedDate);
        return calendar.getTime();
    }

    /**
     * Returns the Day of the week.
     *
     * @return the name of the day
     */
    public String getCurrentDay() {
        return formatter.format(getCurrentTime());
    }

    public void startTimer() {
        querySystemCurrentTime();
        querySystemNaturalTime();
        if (mTimer == null) {
            mTimer = new Timer();
        }

        // The queries above go out immediately, and the repeating task first runs one full period
        // later.
        mTimer.scheduleAtFixedRate(new AutoRefreshTimer(), RATE_OF_CURRENT_TIME_UPDATE * 1000,
                RATE_OF_CURRENT_TIME_UPDATE * 1000);
    }

    public void stopTimer() {
        if (mTimer != null) {
            // A cancelled Timer cannot accept new tasks, so the field is cleared and the next
            // startTimer creates a fresh one.
            mTimer.cancel();
            mTimer = null;
        }
    }

    private class AutoRefreshTimer extends TimerTask {

        @Override
        public void run() {
            querySystemNaturalTime();
            querySystemCurrentTime();
        }
    }
}
