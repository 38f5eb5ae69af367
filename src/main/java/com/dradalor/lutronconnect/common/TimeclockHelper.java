/*
 * Helpers for the timeclock screens: they pick which timeclock to open, convert between
 * hour/minute values and 12- or 24-hour display strings, and build the "#TIMECLOCK", "?TIMECLOCK"
 * and "#TWEAK" text commands that TelnetManager sends for a timeclock event. The tweak senders
 * compare an edited event with its previous copy and send only the dates or modes that were added
 * or removed. Three static fields cache the synthetic "normal events" timeclock and the two
 * pre-built homeowner timeclocks, which are found by exact name in the default project. The caches
 * fill lazily on first use and stay until reset() clears them.
 */
package com.dradalor.lutronconnect.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateFormat;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.TimeClockActivity;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.manager.GUIManager;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.manager.compatibility.CompatibilityManager;
import com.dradalor.lutronconnect.model.HolidayTimeClockEvent;
import com.dradalor.lutronconnect.model.DradalorDOList;
import com.dradalor.lutronconnect.model.DradalorIntegrationObject;
import com.dradalor.lutronconnect.model.SystemType;
import com.dradalor.lutronconnect.model.TimeClock;
import com.dradalor.lutronconnect.model.TimeClockEvent;
import com.dradalor.lutronconnect.model.TimeclockMode;
import com.dradalor.lutronconnect.model.WeeklyTimeClockEvent;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Static-only utility; the private constructor keeps it from being instantiated.
 */
public class TimeclockHelper {
    private static final String LOGGER_TAG = TimeclockHelper.class.getSimpleName();

    /**
     * Both pre-built names are matched with case-sensitive equals against timeclock names in the
     * default project, so a timeclock named any other way is treated as an ordinary one.
     */
    private static final String PRE_BUILT_HOMEOWNER_DAILY_TIMECLOCK_NAME = "Home Owner Daily Events";
    private static final String PRE_BUILT_HOMEOWNER_HOLIDAY_TIMECLOCK_NAME = "Home Owner Holiday Events";
    /**
     * Integration id given to the synthetic HWQS "normal events" timeclock; isFlattenedList
     * recognises that timeclock only by this id.
     */
    private static final int FLATTENED_LIST_TIMECLOCK_ID = -1902346;

    public static final String VARIABLE_EVENT_VARIABLE_EVENT_TOKEN = "$VAREVENT$";
    public static final String VARIABLE_EVENT_OFFSET_TOKEN = "$OFFSET$";

    /**
     * Lazily filled caches shared by the getters below; each keeps its first value until reset()
     * sets it back to null.
     */
    private static TimeClock sNormalEvents;
    private static TimeClock sPreBuiltDaily;
    private static TimeClock sPreBuiltHoliday;

    private TimeclockHelper() {
        // empty
    }

    public static void createMultiTimeClockDialog(final Context context) {
        // The list depends on the system type: on HWQS it is the synthetic timeclock plus any
        // holiday timeclocks, on RadioRA2 the pre-built daily timeclock, and on other systems it
        // is empty, which shows a dialog with no items.
        final DradalorDOList<TimeClock> list = getFlattenedTimeclockList(context);

        // With exactly one entry the picker is skipped and that timeclock is opened straight away;
        // context is cast to Activity for the slide transition, so it must be an Activity.
        if (list.size() == 1) { // if only one timeclock to choose, go there automatically
            BuilderManager.getInstance().setCurrentObject(list.get(0));
            Intent intent = new Intent(context, TimeClockActivity.class);
            context.startActivity(intent);
            GUIActivityTransition.overridePendingTransitionRight((Activity) context);
        } else {
            final CharSequence[] timeclocks = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                timeclocks[i] = list.get(i).getName();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true);
            builder.setTitle(R.string.select_a_TimeClock);
            // Cancel does nothing beyond closing the dialog, because the dialog is built as
            // cancelable.
            builder.setNegativeButton(R.string.cancel, (dialog, id) -> { });
            // The tapped index matches the list index, since the names array was filled in list
            // order; that timeclock becomes the builder's current object before TimeClockActivity
            // starts, so the activity can read it.
            builder.setItems(timeclocks, (dialog, item) -> {
                Intent intent = new Intent(context, TimeClockActivity.class);
                BuilderManager.getInstance().setCurrentObject(list.get(item));
                GUIManager.getInstance().setLastStateObject(list.get(item));
                context.startActivity(intent);
                GUIActivityTransition.overridePendingTransitionRight((Activity) context);
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Builds text from the localized "hrs", "and" and "mins" strings; for 2 and 30 the result is
     * "2 hrs and 30 mins", and "and" appears only when both parts are non-zero.
     */
    public static String hrsMinsDisplay(Context ctx, int hours, int mins) {
        String timeStr = "";

        if (hours != 0) {
            timeStr = hours + " " + ctx.getString(R.string.hrs);
            if (mins != 0) {
                timeStr += " " + ctx.getString(R.string.and);
            }
        }
        if (mins != 0) {
            timeStr += " " + mins + " " + ctx.getString(R.string.mins);
        }
        // If both hours and mins are zero, nothing was appended and an empty string is returned.
        return timeStr;
    }


    /**
     * Expects a zero-padded "HH:MM" string, since the hour is read from characters 0-1 and the
     * minute from 3-4; "07:05" gives 7 and 5 and then "7:05 AM" on a 12-hour device.
     */
    public static String get12HrDisplayString(Context ctx, String time) {
        String display = "";
        if (DateFormat.is24HourFormat(ctx)) {
            // On a 24-hour device the input is returned unchanged and not parsed.
            display = time;
        } else {
            int hour = Integer.parseInt(time.substring(0, 2));
            int min = Integer.parseInt(time.substring(3, 5));
            display = get12HrDisplayString(ctx, hour, min);
        }

        return display;
    }

    /**
     * Converts a 0-23 hour to 12-hour text; the hour is not padded but the minute is, so 13 and 5
     * give "1:05" followed by the localized PM string.
     */
    public static String get12HrDisplayString(Context ctx, int hour, int min) {
        String generatedTimeStr;
        //12
        if (hour == 12) {
            // Noon is the special case that stays 12 but takes PM, because the hour < 12 test
            // below would otherwise not reach it.
            generatedTimeStr = hour + ":" + pad(min) + " " + ctx.getString(R.string.time_PM);
        } //12-AM
        else if (hour == 0) {
            // Midnight shows as 12 AM, so 0 and 30 give "12:30 AM".
            generatedTimeStr = (hour + 12) + ":" + pad(min) + " " + ctx.getString(R.string.time_AM);
        } //AM
        else if (hour < 12) {
            generatedTimeStr = hour + ":" + pad(min) + " " + ctx.getString(R.string.time_AM);
        } //PM
        else {
            generatedTimeStr = (hour - 12) + ":" + pad(min) + " " + ctx.getString(R.string.time_PM);
        }
        return generatedTimeStr;
    }


    /**
     * Reverses get12HrDisplayString: "7:05 PM" splits into "7" and "05 PM", giving hour 19 and
     * minute 5; "12:30 AM" gives 0 and 30, and a 24-hour string such as "19:05" has no AM/PM text
     * and is kept as 19 and 5.
     */
    public static int[] hourAndMinuteFromDisplayString(Context ctx, String time) {
        int[] returnArray = new int[2];
        String[] hourAndMinute = time.split(":");


        returnArray[0] = Integer.parseInt(hourAndMinute[0]);

        // The PM check skips 12 so that "12:xx PM" stays 12 and is not pushed to 24.
        if (hourAndMinute[1].contains(ctx.getString(R.string.time_PM)) && returnArray[0] != 12) {
            returnArray[0] += 12;
        } else if (hourAndMinute[1].contains(ctx.getString(R.string.time_AM)) && returnArray[0] == 12) {
            // 12 AM is midnight
            returnArray[0] = 0;
        }

        // Only the first two characters after the colon are read as the minute, so the minute must
        // be two digits and the AM/PM suffix after it is ignored.
        returnArray[1] = Integer.parseInt(hourAndMinute[1].substring(0, 2));

        return returnArray;
    }

    /**
     * Pads 0-9 to two digits, so 5 becomes "05" while 10 and above are returned as they are;
     * sendTimeclockTimeTweak uses it to build the HHMM time field.
     */
    public static String pad(int c) {
        if (c >= 10) {
            return String.valueOf(c);
        } else {
            return "0" + c;
        }
    }

    /**
     * Trimming happens first so leading and trailing spaces are dropped and not encoded; then
     * commas, double quotes and spaces are percent-encoded, since commas separate the command
     * fields, so "Wake up, now" becomes "Wake%20up%2C%20now".
     */
    public static String formatNameForTelnet(String eventName) {
        String ret = eventName.trim();
        ret = ret.replace(",", "%2C");
        ret = ret.replace("\"", "%22");
        ret = ret.replace(" ", "%20");
        return ret;
    }

    /**
     * The event's parent is cast to TimeClock, so the event must belong to one; the command
     * becomes "#TIMECLOCK,<id>,6,<event number>," followed by 1 to enable or 2 to disable.
     */
    public static void sendCommandToEnableEvent(TimeClockEvent event, boolean isEnable) {


        TimeClock parentTimeClock = (TimeClock) event.getParent();

        String cmd = "#TIMECLOCK," + parentTimeClock.getIntegrationId() + "," +
                TELNET_COMMAND_TIMECLOCKEVENT_ENABLE_DISABLE_ACTION + "," + event.getEventNumber() + ",";

        if (isEnable) {
            cmd = cmd + TELNET_COMMAND_TIMECLOCK_ENABLE_PARAM;
        } else {
            cmd = cmd + TELNET_COMMAND_TIMECLOCK_DISABLE_PARAM;
        }

        TelnetManager.getInstance().sendCommands(cmd);

    }

    /**
     * Same action number as the enable command but with the "?" prefix and no parameter, so it
     * asks for the current enabled state instead of setting it; this method does not handle the
     * reply.
     */
    public static void sendCommandToQueryEventEnabled(TimeClockEvent event) {
        TimeClock parentTimeClock = (TimeClock) event.getParent();

        String cmd = "?TIMECLOCK," + parentTimeClock.getIntegrationId() + "," +
                TELNET_COMMAND_TIMECLOCKEVENT_ENABLE_DISABLE_ACTION + "," + event.getEventNumber();

        TelnetManager.getInstance().sendCommands(cmd);

    }

    private static final int TELNET_COMMAND_TIMECLOCKEVENT_ENABLE_DISABLE_ACTION = 6;

    public static final int TELNET_COMMAND_TIMECLOCK_ENABLE_PARAM = 1;
    public static final int TELNET_COMMAND_TIMECLOCK_DISABLE_PARAM = 2;

    /**
     * Sends "#TIMECLOCK,<id>,5,<event number>" with action 5 written inline, unlike the enable
     * action, which uses a named constant.
     */
    static void sendCommandToRunEvent(TimeClockEvent event) {
        TimeClock parentTimeClock = (TimeClock) event.getParent();

        String cmd = "#TIMECLOCK," + parentTimeClock.getIntegrationId() + ",5," + event.getEventNumber();

        TelnetManager.getInstance().sendCommands(cmd);
    }

    private static final String TELNET_COMMAND_TWEAK_TIME = "2,3,";

    /**
     * Returns the result of the last tweak sent, or -1 when nothing was sent, for example a
     * holiday event whose dates did not change or an event that is neither weekly nor holiday;
     * results of earlier commands in the same call are overwritten.
     */
    public static int sendTimeclockDaysTweak(TimeClockEvent event, TimeClockEvent prevEvent) {
        TimeClock parentTimeClock = (TimeClock) event.getParent();
        int ret = -1;

        String StrTweakCommand = "#TWEAK," + parentTimeClock.getIntegrationId() + ",";

        // A weekly event always sends a single command that carries its full set of active days,
        // so prevEvent is not read on this path.
        if (event instanceof WeeklyTimeClockEvent) {
            String newWeeklyDatesVal = ScheduleHelper.formatDaysForTelnet(((WeeklyTimeClockEvent) event).getActiveDays());
            StrTweakCommand += TELNET_COMMAND_TWEAK_DAYS +
                    event.getEventNumber() + "," + newWeeklyDatesVal;

            ret = TelnetManager.getInstance().sendTweakCommandWithSafeCheck(StrTweakCommand, EditObjectType.Timeclock);
        } else if (event instanceof HolidayTimeClockEvent) {

            // For a holiday event prevEvent is cast too, so both events must be
            // HolidayTimeClockEvent; the dates are compared with Date.equals, which means equal to
            // the millisecond.
            List<Date> prevObjs = ((HolidayTimeClockEvent) prevEvent).getDates();
            List<Date> currObjs = ((HolidayTimeClockEvent) event).getDates();

            List<Date> objsToAdd = new ArrayList<>();
            List<Date> objsToRemove = new ArrayList<>();
            for (Date o : currObjs) {
                if (!prevObjs.contains(o)) {
                    objsToAdd.add(o);
                }
            }

            // With 23 new dates the groups are 10, 10 and 3, so three "2,12," add commands go out,
            // each one on "#TWEAK,<id>,".
            if (objsToAdd.size() > 0) {
                // split the add commands into max size of 10.
                List<List<Date>> objsToAddGroup = groupContentsByQuantity(objsToAdd, 10);
                for (List<Date> B : objsToAddGroup) {
                    String cmd = StrTweakCommand + TELNET_COMMAND_TWEAK_ADD_DATES
                            + event.getEventNumber() + "," + ScheduleHelper.formatDatesForTelnet(B);
                    ret = TelnetManager.getInstance().sendTweakCommandWithSafeCheck(cmd, EditObjectType.Timeclock);
                }
            }
            // All adds are sent before any removes, because the remove list is built and sent only
            // after the add loop finishes.
            objsToAdd.clear();

            for (Date o : prevObjs) {
                if (!currObjs.contains(o)) {
                    objsToRemove.add(o);
                }
            }
            if (objsToRemove.size() > 0) {
                // split the remove commands into max size of 10.
                List<List<Date>> objsToRemoveGroup = groupContentsByQuantity(objsToRemove, 10);
                for (List<Date> B : objsToRemoveGroup) {
                    String cmd = StrTweakCommand + TELNET_COMMAND_TWEAK_REMOVE_DATES +
                            event.getEventNumber() + "," + ScheduleHelper.formatDatesForTelnet(B);
                    ret = TelnetManager.getInstance().sendTweakCommandWithSafeCheck(cmd, EditObjectType.Timeclock);
                }
            }

        }

        return ret;
    }

    private static final String TELNET_COMMAND_TWEAK_ADD_MODES = "2,14,";
    private static final String TELNET_COMMAND_TWEAK_REMOVE_MODES = "2,15,";

    /**
     * Uses the same diff-and-batch steps as the holiday dates, but on modes, with "2,14," to add
     * and "2,15,"; to remove; contains relies on TimeclockMode.equals, and the return value is the
     * last send result or -1 when the mode lists match.
     */
    public static int sendTimeclockModesTweak(TimeClockEvent event, TimeClockEvent prevEvent) {
        TimeClock parentTimeClock = (TimeClock) event.getParent();
        int ret = -1;

        String StrTweakCommand = "#TWEAK," + parentTimeClock.getIntegrationId() + ",";

        List<TimeclockMode> prevObjs = prevEvent.getModes();
        List<TimeclockMode> currObjs = event.getModes();


        List<TimeclockMode> objsToAdd = new ArrayList<>();
        List<TimeclockMode> objsToRemove = new ArrayList<>();
        for (TimeclockMode srcMode : currObjs) {
            if (!prevObjs.contains(srcMode)) {
                objsToAdd.add(srcMode);
            }
        }

        if (objsToAdd.size() > 0) {
            // split the add commands into max size of 10.
            List<List<TimeclockMode>> objsToAddGroup = groupContentsByQuantity(objsToAdd, 10);
            for (List<TimeclockMode> B : objsToAddGroup) {
                String cmd = StrTweakCommand + TELNET_COMMAND_TWEAK_ADD_MODES
                        + event.getEventNumber() + "," + TimeclockHelper.formatModesForTelnet(B);
                ret = TelnetManager.getInstance().sendTweakCommandWithSafeCheck(cmd, EditObjectType.Timeclock);
            }
        }
        objsToAdd.clear();

        for (TimeclockMode srcMode : prevObjs) {
            if (!currObjs.contains(srcMode)) {
                objsToRemove.add(srcMode);
            }
        }
        if (objsToRemove.size() > 0) {
            // split the remove commands into max size of 10.
            List<List<TimeclockMode>> objsToRemoveGroup = groupContentsByQuantity(objsToRemove, 10);
            for (List<TimeclockMode> B : objsToRemoveGroup) {
                String cmd = StrTweakCommand + TELNET_COMMAND_TWEAK_REMOVE_MODES +
                        event.getEventNumber() + "," + TimeclockHelper.formatModesForTelnet(B);
                ret = TelnetManager.getInstance().sendTweakCommandWithSafeCheck(cmd, EditObjectType.Timeclock);
            }
        }


        return ret;
    }


    /**
     * Divide a list of things (i.e. integers) to a list of groups, each with max element of
     * quantity. For example the input is {1, 2, 3, 4}, and quantity:3. It will return {{1,2,3},
     * {4}}.
     */
    private static <E> List<List<E>> groupContentsByQuantity(List<E> contents, int quantity) {
        List<List<E>> result = new ArrayList<>();
        List<E> curGroup = null;
        for (int i = 0; i < contents.size(); ++i) {
            if (i % quantity == 0) {
                curGroup = new ArrayList<>();
                result.add(curGroup);
            }
            curGroup.add(contents.get(i));
        }
        return result;
    }

    /* Return string in a telnet command format which represents a list of TimeClockMode item. */
    public static String formatModesForTelnet(List<TimeclockMode> modes) {
        StringBuilder builder = new StringBuilder();
        for (TimeclockMode mode : modes) {
            builder.append(",").append(mode.getModeNumber());
        }
        return modes.size() + builder.toString();
    }

    private static final String TELNET_COMMAND_TWEAK_EVENT_NAME = "2,16,";

    public static int sendNameTweak(TimeClockEvent event) {
        // Unlike the other senders, the parent is only cast to DradalorIntegrationObject, since
        // only its integration id is needed.
        DradalorIntegrationObject parentTimeClock = (DradalorIntegrationObject) event.getParent();

        String StrTweakCommand = "#TWEAK," + parentTimeClock.getIntegrationId() + "," +
                TELNET_COMMAND_TWEAK_EVENT_NAME + event.getEventNumber() + ",";

        String newName = TimeclockHelper.formatNameForTelnet(event.getName());
        // The byte count is taken after encoding and uses the platform default charset; "Dinner
        // time" becomes "Dinner%20time", 13 bytes, so the command ends "...,13,Dinner%20time".
        int bytes = newName.getBytes().length;

        StrTweakCommand = StrTweakCommand + bytes + "," + newName;

        return TelnetManager.getInstance().sendTweakCommandWithSafeCheck(StrTweakCommand, EditObjectType.Timeclock);
    }

    private static final String TELNET_COMMAND_TWEAK_DAYS = "2,18,";

    private static final String TELNET_COMMAND_TWEAK_ADD_DATES = "2,12,";
    private static final String TELNET_COMMAND_TWEAK_REMOVE_DATES = "2,13,";

    /**
     * These codes replace the HHMM time field when an event follows sunrise or sunset; the before
     * and after codes are followed by an offset in minutes.
     */
    private static final String TELNET_COMMAND_BEFORE_SUNRISE = "2400";
    private static final String TELNET_COMMAND_AT_SUNRISE = "2401";
    private static final String TELNET_COMMAND_AFTER_SUNRISE = "2402";
    private static final String TELNET_COMMAND_BEFORE_SUNSET = "2403";
    private static final String TELNET_COMMAND_AT_SUNSET = "2404";
    private static final String TELNET_COMMAND_AFTER_SUNSET = "2405";

    /**
     * Builds "#TWEAK,<id>,2,3,<event number>," followed by a time field: a fixed time such as 7:05
     * becomes "0705", while a sun-relative time becomes one of the codes above, plus an offset for
     * Before or After.
     */
    public static int sendTimeclockTimeTweak(TimeClockEvent event) {
        TimeClock parentTimeClock = (TimeClock) event.getParent();

        String StrTweakCommand = "#TWEAK," + parentTimeClock.getIntegrationId() + "," +
                TELNET_COMMAND_TWEAK_TIME + event.getEventNumber() + ",";

        String StringTimeClockCommand = "";
        String secondStringTimeClockCommand = "";

        DradalorConstant.VariableEvent variableType = event.getVariableEvent();
        DradalorConstant.OffsetType offsetType = event.getOffsetType();

        if (offsetType == DradalorConstant.OffsetType.Before) {
            // Any variable event other than Sunrise takes a sunset code, in this branch and in the
            // two below.
            if (variableType == DradalorConstant.VariableEvent.Sunrise) {
                StringTimeClockCommand = TELNET_COMMAND_BEFORE_SUNRISE;
            } else {
                StringTimeClockCommand = TELNET_COMMAND_BEFORE_SUNSET;
            }

            // The offset is sent as total minutes, so 1 hour 30 minutes becomes 90.
            secondStringTimeClockCommand = Integer.toString(event.getOffsetHours() * 60 + event.getOffsetMinutes());
        } else if (offsetType == DradalorConstant.OffsetType.After) {
            if (variableType == DradalorConstant.VariableEvent.Sunrise) {
                StringTimeClockCommand = TELNET_COMMAND_AFTER_SUNRISE;
            } else {
                StringTimeClockCommand = TELNET_COMMAND_AFTER_SUNSET;
            }

            secondStringTimeClockCommand = Integer.toString(event.getOffsetHours() * 60 + event.getOffsetMinutes());
        } else if (offsetType == DradalorConstant.OffsetType.At) {
            if (variableType == DradalorConstant.VariableEvent.Sunrise) {
                StringTimeClockCommand = TELNET_COMMAND_AT_SUNRISE;
            } else {
                StringTimeClockCommand = TELNET_COMMAND_AT_SUNSET;
            }
        } else {
            // With no matching offset type the event is treated as a fixed time of day and no
            // second field is added.
            StringTimeClockCommand = pad(event.getHours()) + pad(event.getMinutes());
        }

        StrTweakCommand = StrTweakCommand + StringTimeClockCommand;
        // The trailing ",<minutes>" is added only when an offset was set, which happens only in
        // the Before and After branches.
        if (!secondStringTimeClockCommand.equals("")) {
            StrTweakCommand = StrTweakCommand + "," + secondStringTimeClockCommand;
        }

        return TelnetManager.getInstance().sendTweakCommandWithSafeCheck(StrTweakCommand, EditObjectType.Timeclock);
    }

    public static boolean isFlattenedList(TimeClock timeClock) {
        // Relies on the sentinel id set in getFlattenedTimeclockList, so only the synthetic HWQS
        // timeclock matches.
        return timeClock.getIntegrationId().equals(FLATTENED_LIST_TIMECLOCK_ID);
    }

    public static boolean isCurrentTimeclockAllowedToAddNewTimeClockEvent() {
        // The building check comes first and returns false when there is no current timeclock, so
        // isFlattenedList is never handed null; on RadioRA2 adding is allowed whatever the current
        // timeclock is.
        return (isCurrentTimeclockBuildingAllowed() && isFlattenedList(BuilderManager.getInstance().getCurrentTimeClock()))
                || SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.RADIORA2;
    }

    public static boolean isHomeOwnerEvent(TimeClockEvent event) {
        // Compares parents by identity with the cached pre-built timeclocks; both getters run
        // before the RadioRA2 test, so this call can fill the caches as a side effect, and on
        // RadioRA2 every event counts.
        return event.getParent() == TimeclockHelper.getPreBuiltHomeownerDailyTimeclock()
                || event.getParent() == TimeclockHelper.getPreBuiltHomeownerHolidayTimeclock()
                || SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.RADIORA2;
    }

    /**
     * Once cleared, the next getter call searches the default project again and, for HWQS, builds
     * a new synthetic timeclock.
     */
    public static void reset() {
        sNormalEvents = null;
        sPreBuiltDaily = null;
        sPreBuiltHoliday = null;
    }

    /**
     * Builds the cache through getFlattenedTimeclockList when needed; only HWQS systems create it,
     * so on other systems this returns null.
     */
    public static TimeClock getNormalEventsTimeclock(Context ctx) {
        if (sNormalEvents == null) {
            getFlattenedTimeclockList(ctx);
        }
        return sNormalEvents;
    }

    private static DradalorDOList<TimeClock> getFlattenedTimeclockList(Context context) {
        DradalorDOList<TimeClock> flattenedList = new DradalorDOList<>();

        if (SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.HWQS) {
            if (sNormalEvents == null) {
                // An anonymous subclass whose event getters first rebuild its events from the live
                // project, so the synthetic timeclock shows the current project state without
                // being rebuilt itself.
                sNormalEvents =
                        new TimeClock(null, context.getString(R.string.normal_events)) {
                            @Override
                            public DradalorDOList<TimeClockEvent> getWeeklyTimeClockEvents() {
                                refreshList();
                                return super.getWeeklyTimeClockEvents();
                            }

                            @Override
                            public DradalorDOList<TimeClockEvent> getHolidayTimeClockEvents() {
                                refreshList();
                                return super.getHolidayTimeClockEvents();
                            }

                            private void refreshList() {
                                // The event list is cleared before refilling, otherwise each
                                // getter call would add the same events again.
                                getAllTimeClockEvents().clear();
                                for (TimeClock timeClock : ProjectManager.getInstance().getDefaultProject().getTimeClocks()) {
                                    // It gathers the holiday events of the pre-built holiday
                                    // timeclock and the weekly events of every timeclock that has
                                    // no holiday events.
                                    if (timeClock.getName().equals(PRE_BUILT_HOMEOWNER_HOLIDAY_TIMECLOCK_NAME)) {
                                        getAllTimeClockEvents().addAll(timeClock.getHolidayTimeClockEvents());
                                    } else if (timeClock.getHolidayTimeClockEvents().size() == 0) {
                                        getAllTimeClockEvents().addAll(timeClock.getWeeklyTimeClockEvents());
                                    }
                                }
                            }
                        };
                // The parent constructor gets null, and this sentinel id is what isFlattenedList
                // looks for.
                sNormalEvents.setIntegrationId(FLATTENED_LIST_TIMECLOCK_ID);

                // modes
                if (!GeneralHelper.isCollectionNullOrEmpty(ProjectManager.getInstance().getDefaultProject().getTimeClocks())) {
                    // Modes are copied once, from the first project timeclock, when the synthetic
                    // timeclock is created, and are not refreshed later.
                    sNormalEvents.getModes().addAll(ProjectManager.getInstance().getDefaultProject().getTimeClocks().get(0).getModes());
                }
            }
            // The synthetic timeclock is always the first entry, followed by each non-pre-built
            // timeclock that has holiday events.
            flattenedList.add(sNormalEvents);

            for (TimeClock timeClock : ProjectManager.getInstance().getDefaultProject().getTimeClocks()) {
                // filter out special timeclock.
                if (!timeClock.getName().equals(PRE_BUILT_HOMEOWNER_HOLIDAY_TIMECLOCK_NAME)
                        && !timeClock.getName().equals(PRE_BUILT_HOMEOWNER_DAILY_TIMECLOCK_NAME)) {
                    if (timeClock.getHolidayTimeClockEvents().size() > 0) { // just holiday
                        flattenedList.add(timeClock);
                    }
                }
            }
        } else if (SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.RADIORA2) {
            flattenedList.add(getPreBuiltHomeownerDailyTimeclock());
        }

        return flattenedList;
    }

    /**
     * Finds the pre-built daily timeclock by name and falls back to the first project timeclock if
     * none matches, so the project must contain at least one timeclock.
     */
    public static TimeClock getPreBuiltHomeownerDailyTimeclock() {
        if (sPreBuiltDaily == null) {
            for (TimeClock timeClock : ProjectManager.getInstance().getDefaultProject().getTimeClocks()) {
                if (timeClock.getName().equals(PRE_BUILT_HOMEOWNER_DAILY_TIMECLOCK_NAME)) {
                    sPreBuiltDaily = timeClock;
                    break;
                }
            }
        }
        if (sPreBuiltDaily == null) {
            // just grab first timeclock if necessary
            sPreBuiltDaily = ProjectManager.getInstance().getDefaultProject().getTimeClocks().get(0);
        }
        return sPreBuiltDaily;
    }

    /**
     * Same lookup and fallback as the daily getter, this time matching the holiday name; on a
     * project with one timeclock both caches can hold the same object.
     */
    public static TimeClock getPreBuiltHomeownerHolidayTimeclock() {
        if (sPreBuiltHoliday == null) {
            for (TimeClock timeClock : ProjectManager.getInstance().getDefaultProject().getTimeClocks()) {
                if (timeClock.getName().equals(PRE_BUILT_HOMEOWNER_HOLIDAY_TIMECLOCK_NAME)) {
                    sPreBuiltHoliday = timeClock;
                    break;
                }
            }
            if (sPreBuiltHoliday == null) {
                sPreBuiltHoliday = ProjectManager.getInstance().getDefaultProject().getTimeClocks().get(0);

            }
        }
        return sPreBuiltHoliday;
    }

    public static boolean isCurrentTimeclockTweakingAllowed() {
        TimeClock currentTimeClock = BuilderManager.getInstance().getCurrentTimeClock();
        // The null check comes first, so canEdit is never called on null; the system-level setting
        // is read through the application context.
        return currentTimeClock != null
                && currentTimeClock.canEdit()
                && SystemManager.getInstance().isTimeClockTweakableEnabled(ConnectApplication.getContext());
    }

    public static boolean isCurrentTimeclockBuildingAllowed() {
        TimeClock currentTimeClock = BuilderManager.getInstance().getCurrentTimeClock();
        // All four conditions must hold, and the null check guards the canBuild call after it.
        return currentTimeClock != null
                && currentTimeClock.canBuild()
                && CompatibilityManager.isTimeclockBuilderSupported()
                && SystemManager.getInstance().isTimeClockBuildingEnabled(ConnectApplication.getContext());
    }

    /**
     * Returns false with no dialog when there is no current event; otherwise it checks that
     * event's own name.
     */
    public static boolean validateTimeClockEventName(Context ctx, DialogInterface.OnClickListener onInvalidNameClickChoice) {
        TimeClockEvent currentTimeClockEvent = BuilderManager.getInstance().getCurrentTimeClockEvent();
        return currentTimeClockEvent != null &&
                validateTimeClockEventName(ctx, currentTimeClockEvent.getName(), onInvalidNameClickChoice);
    }

    /**
     * Checks if the input {@code inputEventName} does not conflict with current existing name / empty
     *
     * @return true if name is available for use, false otherwise (prompts use an error message)
     */
    public static boolean validateTimeClockEventName(Context ctx, String inputEventName, DialogInterface.OnClickListener onInvalidNameClickChoice) {
        Boolean nameValidated = false;

        TimeClockEvent currentTimeClockEvent = BuilderManager.getInstance().getCurrentTimeClockEvent();
        // The name-conflict check runs before the empty check and only when a current event
        // exists, and passing that event lets hasTimeClockEventWithName tell it apart; the current
        // timeclock must then be non-null.
        if (currentTimeClockEvent != null &&
                BuilderManager.getInstance().getCurrentTimeClock().hasTimeClockEventWithName(inputEventName, currentTimeClockEvent)) {
            String errMsg = ctx.getString(R.string.event_name_conflict) + " \"" + inputEventName + "\"";
            // Only the conflict dialog gets the caller's click listener; the empty-name dialog
            // below is shown without it.
            GUIHelper.makeGenericDialogWindow(ctx, errMsg, onInvalidNameClickChoice);
        } else if (StringUtils.isEmpty(inputEventName)) {
            GUIHelper.makeGenericDialogWindow(ctx, ctx.getString(R.string.event_name_empty));
        } else {
            nameValidated = true;
        }
        return nameValidated;
    }

    public static void sortTimeclockEventsByName(List<TimeClockEvent> timeClockEvents, Locale locale) {
        final Collator collator = Collator.getInstance(locale);
        // SECONDARY strength ignores case differences but still sees accent differences.
        collator.setStrength(Collator.SECONDARY); // Case insensitive for sorting

        Collections.sort(timeClockEvents, (tce1, tce2) -> {
            int compareValue = collator.compare(tce1.getName(), tce2.getName());
            // On a name tie, such as "alarm" and "Alarm", the parent timeclock names decide the
            // order; Collections.sort is stable, so events that tie on both keep their input
            // order.
            if (compareValue == 0) {
                compareValue = collator.compare(tce1.getParentTimeClock().getName(), tce2.getParentTimeClock().getName());
            }
            return compareValue;
        });
    }

    /**
     * Only the four English mode names have localized strings; any other name is logged as an
     * error and returned unchanged, as it also is when context is null.
     */
    public static String getLocalizedTimeClockModeName(final Context context, final String name) {
        Integer resourceId = null;
        switch (name) {
            case "Normal":
                resourceId = R.string.normal_timeclock_mode;
                break;
            case "Suspend":
                resourceId = R.string.suspend_timeclock_mode;
                break;
            case "Away":
                resourceId = R.string.away_timeclock_mode;
                break;
            case "Alternate":
                resourceId = R.string.alternate_timeclock_mode;
                break;
            default:
                AppLog.e(LOGGER_TAG, "No localized string for mode name=" + name);
                break;
        }
        if (resourceId != null && context != null) {
            return context.getString(resourceId);
        } else {
            return name;
        }
    }

    /**
     * Joins the localized mode names with ", " in the event's mode order, so Normal and Away give
     * "Normal, Away", and an event with no modes gives an empty string.
     */
    public static String getLocalizedModesString(final Context context, final TimeClockEvent timeClockEvent) {
        StringBuilder modesStringBuilder = new StringBuilder();
        for (TimeclockMode mode : timeClockEvent.getModes()) {
            if (modesStringBuilder.length() == 0) {
                modesStringBuilder.append(TimeclockHelper.getLocalizedTimeClockModeName(context, mode.getName()));
            } else {
                modesStringBuilder.append(", " + TimeclockHelper.getLocalizedTimeClockModeName(context, mode.getName()));
            }
        }
        return modesStringBuilder.toString();
    }

    /**
     * The checks short-circuit from left to right, so a name mismatch returns before the modes,
     * days or time are compared.
     */
    public static boolean areEventPropertiesEqual(TimeClockEvent timeClockEvent, TimeClockEvent otherTimeClockEvent) {
        return timeClockEvent.getName().equals(otherTimeClockEvent.getName())
                && TimeclockHelper.areModesEqual(timeClockEvent, otherTimeClockEvent)
                && timeClockEvent.areDaysEqual(otherTimeClockEvent)
                && timeClockEvent.isTimeEqual(otherTimeClockEvent)
                && timeClockEvent.getEventNumber() == otherTimeClockEvent.getEventNumber();
    }

    public static boolean areModesEqual(TimeClockEvent timeClockEvent, TimeClockEvent otherTimeClockEvent) {
        List<TimeclockMode> thisModesList = timeClockEvent.getModes();
        List<TimeclockMode> otherModesList = otherTimeClockEvent.getModes();
        // Order is ignored: equal sizes plus containsAll means [Normal, Away] matches [Away,
        // Normal].
        return thisModesList.size() == otherModesList.size() && thisModesList.containsAll(otherModesList);
    }
}
