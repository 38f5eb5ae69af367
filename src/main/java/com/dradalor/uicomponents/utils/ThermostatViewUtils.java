package com.dradalor.uicomponents.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dradalor.uicomponents.R;

import java.util.Locale;

public class ThermostatViewUtils {

    private static final String DEGREE_FORMAT = "%s°";
    private static final String ECO_SETPOINT_TWO_TEMPS = " %s - %s";
    private static final String ECO_SETPOINT_SINGLE_TEMP = " %s";

    private ThermostatViewUtils() {
        // avoid creating an instance of this class
    }

    /**
     * The decimal separator follows the device locale, so 21.5 can come out as "21,5".
     */
    public static String formatNumberAccordingToLocale(double number) {
        return String.format(Locale.getDefault(), "%.1f", number);
    }

    /**
     * A null temperature is shown as "--".
     */
    public static String getTempInFormat(@Nullable Double temp, TemperatureUnit tempUnit) {
        if (temp == null) {
            return "--";
        }
        if (tempUnit == TemperatureUnit.F) {
            // F unit might not be having fraction in value
            int tempInInt = temp.intValue();
            return String.format(Locale.ENGLISH, DEGREE_FORMAT,
                    tempInInt);
        }
        // Celsius keeps one decimal, for example 21.0 becomes "21.0°".
        return String.format(Locale.ENGLISH, DEGREE_FORMAT,
                formatNumberAccordingToLocale(temp));
    }

    /**
     * Shows "min - max" only when both heat and cool are supported and both values exist;
     * otherwise the first supported side with a value is shown.
     */
    public static Spannable getEcoSetpoint(Double minTemp, Double maxTemp, boolean supportsHeat, boolean supportsCool,
                                           TemperatureUnit tempUnit, Context context) {
        String ecoSetpoint;

        if (supportsHeat && supportsCool && minTemp != null && maxTemp != null) {
            // Each result starts with a leading space.
            ecoSetpoint = String.format(ECO_SETPOINT_TWO_TEMPS, getTempInFormat(minTemp, tempUnit),
                    getTempInFormat(maxTemp, tempUnit));
        } else if (supportsHeat && minTemp != null) {
            ecoSetpoint = String.format(ECO_SETPOINT_SINGLE_TEMP,
                    getTempInFormat(minTemp, tempUnit));
        } else if (supportsCool && maxTemp != null) {
            ecoSetpoint = String.format(ECO_SETPOINT_SINGLE_TEMP, getTempInFormat(maxTemp, tempUnit));
        } else {
            // With no usable value the text is empty, and the span then covers zero characters.
            ecoSetpoint = "";
        }
        Spannable spannableText = new SpannableString(ecoSetpoint);
        // The whole text, whatever its length, is colored with the eco mode green.
        spannableText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.thermostat_eco_mode_green)), 0,
                spannableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableText;
    }

    public enum TemperatureUnit {
        C,
        F;

        /**
         * Similar to valueOf(), however this function does not throw an exception when there is no temperature
         * enum defined for the input string.
         *
         * @param temperatureUnit The string to convert to a temperature unit enum value.
         * @return Matching type, or null if there isn't one
         */
        @Nullable
        public static ThermostatViewUtils.TemperatureUnit safeValueOf(String temperatureUnit) {
            ThermostatViewUtils.TemperatureUnit result = null;
            try {
                // valueOf is case-sensitive: "c" gives null, and a null input also ends up as
                // null.
                result = ThermostatViewUtils.TemperatureUnit.valueOf(temperatureUnit);
            } catch (Exception e) {
                // do nothing, result is still null
            }
            return result;
        }
    }
}
