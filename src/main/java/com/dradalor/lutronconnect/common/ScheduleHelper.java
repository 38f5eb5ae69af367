/*
 * Converts schedule days to and from a seven-digit Telnet mask and dates to a comma string, sends
 * schedule queries through TelnetManager, and runs one setpoint-editing session held in static
 * fields. initSetpointEditing stores the HVAC and event and seeds working cool and heat setpoints.
 * The raise and lower methods then step those values within the HVAC's limits, the graying method
 * enables arrow buttons from the same limits, and prepareSetPointToSend formats a value by the
 * HVAC's half-degree support, so the init call must come first. It also localizes two schedule
 * names and defines a Monday-first day type.
 */
package com.dradalor.lutronconnect.common;

import android.content.Context;
import android.widget.Button;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.HVAC;
import com.dradalor.lutronconnect.model.HVACEvent;
import com.dradalor.sharedutils.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ScheduleHelper {

    private static final String LOGGER_TAG = ScheduleHelper.class.getSimpleName();
    private static final String GET_SCHEDULE_MODE_TELNET_COMMAND = ",7";
    private static final String GET_HVAC_SYSTEM_MODE_TELNET_COMMAND = ",11";
    // Query prefix; queryScheduleMode appends the area id and then one of the two suffixes above.
    private static final String QUERY_TELNET_COMMAND = "?HVAC,";

    // Editing session state, set by initSetpointEditing and read by the raise, lower, graying and
    // formatting methods. Being static, one session is shared by every caller, and a new init
    // replaces the previous one.
    private static HVAC sScheduleHvac;
    private static HVACEvent sScheduleEvent;
    // Working setpoints changed by the raise and lower methods; the event's own setpoints are not
    // written here, so callers read results through the two getters below.
    private static double sTemporaryCoolSetpoint;
    private static double sTemporaryHeatSetpoint;

    public static void queryScheduleMode(int areaId) {
        // Sends two queries in one call, the ",11" one first; for area 5 the commands are
        // "?HVAC,5,11" and "?HVAC,5,7".
        TelnetManager.getInstance().sendCommands(
                QUERY_TELNET_COMMAND + areaId + GET_HVAC_SYSTEM_MODE_TELNET_COMMAND,
                QUERY_TELNET_COMMAND + areaId + GET_SCHEDULE_MODE_TELNET_COMMAND);
    }

    // Builds a seven-character mask in Sunday-to-Saturday order, one digit per day, using exact
    // case-sensitive name matches; unknown names and duplicates have no effect. Example: [Monday,
    // Friday] gives "0100010".
    public static String formatDaysForTelnet(List<String> days) {
        String formattedDays = days.contains("Sunday") ? "1" : "0";
        formattedDays += days.contains("Monday") ? "1" : "0";
        formattedDays += days.contains("Tuesday") ? "1" : "0";
        formattedDays += days.contains("Wednesday") ? "1" : "0";
        formattedDays += days.contains("Thursday") ? "1" : "0";
        formattedDays += days.contains("Friday") ? "1" : "0";
        formattedDays += days.contains("Saturday") ? "1" : "0";
        return formattedDays;
    }

    // Writes month, day and year for each date, all separated by commas, so two dates give
    // "m,d,y,m,d,y". The list needs at least one date, because the last step cuts one trailing
    // character.
    public static String formatDatesForTelnet(List<Date> dates) {
        // Only the first ten dates are kept; subList is a view, so the caller's list is not
        // changed.
        if (dates.size() > 10) {
            dates = dates.subList(0, 10);
        }
        StringBuilder b = new StringBuilder();
        for (Date date : dates) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // Calendar.MONTH counts from 0, so January (0) is written as 1.
            b.append(c.get(Calendar.MONTH) + 1).append(",");
            b.append(c.get(Calendar.DAY_OF_MONTH)).append(",");
            // A year of 1 is written as "0000"; every other year is written as its number.
            b.append(c.get(Calendar.YEAR) == 1 ? "0000" : c.get(Calendar.YEAR)).append(",");
        }
        return b.substring(0, b.length() - 1);
    }

    // Reverse of formatDaysForTelnet: reads positions 0 to 6 as Sunday to Saturday and adds a day
    // only where the character is '1', so "0100010" gives [Monday, Friday]. The string must have
    // at least seven characters; any extra ones are ignored.
    public static ArrayList<String> formatDaysForBackEnd(String days) {
        ArrayList<String> daysList = new ArrayList<>();

        if (days.charAt(0) == '1')
            daysList.add("Sunday");

        if (days.charAt(1) == '1')
            daysList.add("Monday");

        if (days.charAt(2) == '1')
            daysList.add("Tuesday");

        if (days.charAt(3) == '1')
            daysList.add("Wednesday");

        if (days.charAt(4) == '1')
            daysList.add("Thursday");

        if (days.charAt(5) == '1')
            daysList.add("Friday");

        if (days.charAt(6) == '1')
            daysList.add("Saturday");

        return daysList;
    }

    // Returns the working heat setpoint of the current session, 0.0 before initSetpointEditing has
    // run.
    public static double getTemporaryHeatSetpoint() {
        return sTemporaryHeatSetpoint;
    }

    public static double getTemporaryCoolSetpoint() {
        return sTemporaryCoolSetpoint;
    }

    // Starts a session: stores the HVAC, whose limits, units and delta drive every later step, and
    // the event, then seeds both working setpoints from the event. Must run before the raise,
    // lower, graying and prepareSetPointToSend methods, which all read the stored HVAC.
    public static void initSetpointEditing(HVAC hvac, HVACEvent event) {
        sScheduleHvac = hvac;
        sScheduleEvent = event;

        sTemporaryCoolSetpoint = event.getCoolSetpoint();
        sTemporaryHeatSetpoint = event.getHeatSetpoint();
    }

    public static void raiseTempForEditSetpoints(EditSetpointMode editSetpointMode) {
        if (editSetpointMode == EditSetpointMode.COOL) {
            // Steps cool only while it is below the HVAC's maximum; at or above it the call does
            // nothing.
            if (sTemporaryCoolSetpoint < sScheduleHvac.getMaxCoolSet()) {
                sTemporaryCoolSetpoint = HVACHelper.getConvertedTempPlusOne(sScheduleHvac,
                        sTemporaryCoolSetpoint, sScheduleHvac.getTemperatureUnits());
            }
        } else if (editSetpointMode == EditSetpointMode.HEAT) {
            if (sTemporaryHeatSetpoint < sScheduleHvac.getMaxHeatSet()) {
                sTemporaryHeatSetpoint = HVACHelper.getConvertedTempPlusOne(sScheduleHvac,
                        sTemporaryHeatSetpoint, sScheduleHvac.getTemperatureUnits());

                // When the raised heat setpoint plus the delta exceeds cool, cool is stepped once
                // as well. Example with steps of 1 and a delta of 2: heat 70 and cool 72 become
                // heat 71, and since 71 + 2 = 73 > 72, cool becomes 73.
                double heatPlusDelta = sTemporaryHeatSetpoint + sScheduleHvac.getHeatCoolDelta();
                if (heatPlusDelta > sTemporaryCoolSetpoint) {
                    sTemporaryCoolSetpoint = HVACHelper.getConvertedTempPlusOne(sScheduleHvac,
                            sTemporaryCoolSetpoint, sScheduleHvac.getTemperatureUnits());
                }
            }
        }
    }

    // Returns the event given to initSetpointEditing, or null before any session.
    public static HVACEvent getCurrentSelectedEvent() {
        return sScheduleEvent;
    }

    public static void lowerTempForEditSetpoints(EditSetpointMode editSetpointMode) {
        if (editSetpointMode == EditSetpointMode.COOL) {
            // Only while above the minimum; lowering cool can also push heat down, mirroring the
            // raise case.
            if (sTemporaryCoolSetpoint > sScheduleHvac.getMinCoolSet()) {
                sTemporaryCoolSetpoint = HVACHelper.getConvertedTempMinusOne(sScheduleHvac,
                        sTemporaryCoolSetpoint, sScheduleHvac.getTemperatureUnits());

                // Example with steps of 1 and a delta of 2: cool 72 and heat 70 become cool 71,
                // and since 71 - 2 = 69 < 70, heat becomes 69.
                double coolMinusDelta = sTemporaryCoolSetpoint - sScheduleHvac.getHeatCoolDelta();
                if (coolMinusDelta < sTemporaryHeatSetpoint) {
                    sTemporaryHeatSetpoint = HVACHelper.getConvertedTempMinusOne(sScheduleHvac,
                            sTemporaryHeatSetpoint, sScheduleHvac.getTemperatureUnits());
                }
            }
        } else if (editSetpointMode == EditSetpointMode.HEAT) {
            if (sTemporaryHeatSetpoint > sScheduleHvac.getMinHeatSet()) {
                sTemporaryHeatSetpoint = HVACHelper.getConvertedTempMinusOne(sScheduleHvac,
                        sTemporaryHeatSetpoint, sScheduleHvac.getTemperatureUnits());
            }
        }
    }

    // Sets arrow states from the working setpoints and the HVAC limits, one pair per setpoint: at
    // or above the maximum the raise arrow is disabled, at or below the minimum the lower arrow is
    // disabled, otherwise both are enabled. The maximum test comes first, so it wins if both hold.
    public static void handleGrayingOutArrowsForEditSetPoints(Button raiseCoolSetpoint, Button raiseHeatSetpoint,
                                                              Button lowerCoolSetpoint, Button lowerHeatSetpoint) {
        // Cool setpoint
        if (sTemporaryCoolSetpoint >= sScheduleHvac.getMaxCoolSet()) {
            GUIHelper.disableButtons(raiseCoolSetpoint);
            GUIHelper.enableButton(lowerCoolSetpoint);
        } else if (sTemporaryCoolSetpoint <= sScheduleHvac.getMinCoolSet()) {
            GUIHelper.disableButtons(lowerCoolSetpoint);
            GUIHelper.enableButton(raiseCoolSetpoint);
        } else {
            GUIHelper.enableButton(raiseCoolSetpoint);
            GUIHelper.enableButton(lowerCoolSetpoint);
        }

        // Heat setpoint
        if (sTemporaryHeatSetpoint >= sScheduleHvac.getMaxHeatSet()) {
            GUIHelper.disableButtons(raiseHeatSetpoint);
            GUIHelper.enableButton(lowerHeatSetpoint);
        } else if (sTemporaryHeatSetpoint <= sScheduleHvac.getMinHeatSet()) {
            GUIHelper.disableButtons(lowerHeatSetpoint);
            GUIHelper.enableButton(raiseHeatSetpoint);
        } else {
            GUIHelper.enableButton(raiseHeatSetpoint);
            GUIHelper.enableButton(lowerHeatSetpoint);
        }
    }

    // Formats a temperature for sending. "###" rounds to a whole number with DecimalFormat's
    // half-even rounding (71.5 gives "72", 72.5 gives "72"); with half-degree support "###.##"
    // keeps up to two decimals and drops trailing zeros (71.5 gives "71.5", 72.0 gives "72").
    public static String prepareSetPointToSend(double temperature) {
        String pattern = "###";
        if (sScheduleHvac.isHalfDegreeSupport()) {
            pattern += ".##";
        }
        DecimalFormat decimalFormatter = new DecimalFormat(pattern);
        return decimalFormatter.format(temperature);
    }

    // Maps "Weekends" and "Weekdays" (exact case) to localized strings. Null or empty names, other
    // names and a null context all return the input unchanged, the first two cases after logging
    // an error.
    public static String getLocalizedScheduleName(Context context, String scheduleName) {
        Integer resId = null;
        if (CommonUtils.isNullOrEmpty(scheduleName)) {
            AppLog.e(LOGGER_TAG, "Invalid schedule name received " + scheduleName);
        } else {
            switch (scheduleName) {
                case "Weekends":
                    resId = R.string.weekends;
                    break;

                case "Weekdays":
                    resId = R.string.weekdays;
                    break;

                default:
                    AppLog.e(LOGGER_TAG, "No localized string available for " + scheduleName);
                    break;
            }
        }

        if (context != null && resId != null) {
            scheduleName = context.getString(resId);
        }
        return scheduleName;
    }

    /**
     * An enum that indicates which temporary setpoints being edited, heat or cool.
     */
    public enum EditSetpointMode {
        HEAT, COOL
    }

    public interface HvacScheduleCallback {
        void onSuccess();
    }

    /**
     * Day of week with localized long and short display names.
     */
    public static class DayOfWeek implements Comparable<DayOfWeek> {
        // Ordered from Monday (1) through Sunday (7)
        static final DayOfWeek MONDAY = new DayOfWeek(1,
                ConnectApplication.getContext().getString(R.string.day_monday),
                ConnectApplication.getContext().getString(R.string.day_mon));
        /**
         * Like MONDAY, each constant reads its labels through ConnectApplication.getContext()
         * once, when DayOfWeek is first initialized, so that context must be available by then and
         * later locale changes are not picked up.
         */
        static final DayOfWeek TUESDAY = new DayOfWeek(2,
                ConnectApplication.getContext().getString(R.string.day_tuesday),
                ConnectApplication.getContext().getString(R.string.day_tues));
        static final DayOfWeek WEDNESDAY = new DayOfWeek(3,
                ConnectApplication.getContext().getString(R.string.day_wednesday),
                ConnectApplication.getContext().getString(R.string.day_wed));
        static final DayOfWeek THURSDAY = new DayOfWeek(4,
                ConnectApplication.getContext().getString(R.string.day_thursday),
                ConnectApplication.getContext().getString(R.string.day_thu));
        static final DayOfWeek FRIDAY = new DayOfWeek(5,
                ConnectApplication.getContext().getString(R.string.day_friday),
                ConnectApplication.getContext().getString(R.string.day_fri));
        static final DayOfWeek SATURDAY = new DayOfWeek(6,
                ConnectApplication.getContext().getString(R.string.day_saturday),
                ConnectApplication.getContext().getString(R.string.day_sat));
        static final DayOfWeek SUNDAY = new DayOfWeek(7,
                ConnectApplication.getContext().getString(R.string.day_sunday),
                ConnectApplication.getContext().getString(R.string.day_sun));
        private final int intValue;
        private final String longDisplay;
        private final String shortDisplay;

        /**
         * true selects the long label, false the short one.
         */
        String getDisplayString(boolean longDay) {
            return longDay ? longDisplay : shortDisplay;
        }

        /**
         * Case-insensitive match on full English names; any input that is not Monday to Saturday,
         * such as "Sunday" or "Sun", returns SUNDAY. A null input throws NullPointerException.
         */
        static DayOfWeek getDay(String day) {
            if (day.equalsIgnoreCase("Monday")) {
                return MONDAY;
            }
            if (day.equalsIgnoreCase("Tuesday")) {
                return TUESDAY;
            }
            if (day.equalsIgnoreCase("Wednesday")) {
                return WEDNESDAY;
            }
            if (day.equalsIgnoreCase("Thursday")) {
                return THURSDAY;
            }
            if (day.equalsIgnoreCase("Friday")) {
                return FRIDAY;
            }
            if (day.equalsIgnoreCase("Saturday")) {
                return SATURDAY;
            }
            return SUNDAY;
        }

        private DayOfWeek(int intValue, String longDisplay, String shortDisplay) {
            this.intValue = intValue;
            this.longDisplay = longDisplay;
            this.shortDisplay = shortDisplay;
        }

        @Override
        public int compareTo(DayOfWeek d2) {
            if (intValue > d2.intValue) {
                return 1;
            } else if (intValue < d2.intValue) {
                return -1;
            } else {
                return 0;
            }
        }

        @SuppressWarnings("RedundantIfStatement")
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DayOfWeek that = (DayOfWeek) o;

            if (intValue != that.intValue) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return intValue;
        }
    }
}
