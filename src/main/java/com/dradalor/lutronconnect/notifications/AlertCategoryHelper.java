/*
 * Maps a device type or a UI type to the localized name of the alert category it belongs to. Both
 * overloads choose a CategoryType through a switch, log it and return its toString, which reads
 * the matching string resource from the application context. The result therefore depends on the
 * app's current resources, and the application context must be available. Any type not listed,
 * including UNKNOWN, falls into OTHER.
 */
package com.dradalor.lutronconnect.notifications;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.DradalorConstant;

public class AlertCategoryHelper {

    private static final String LOGGER_TAG = "AlertCategoryHelper";

    /**
     * Enum for the different Alert categories
     */
    public enum CategoryType  {
        /**
         * Each constant stores a string resource id, not text, so the label is looked up on every
         * toString call rather than fixed when the enum loads.
         */
        INTERFACES(R.string.alert_category_interfaces),
        KEYPADS(R.string.keypads),
        DIMMERS(R.string.alert_category_dimmers),
        SWITCHES(R.string.alert_category_switches),
        SHADES(R.string.shades),
        SENSORS(R.string.alert_category_sensors),
        FAN_SPEED_CONTROLLERS(R.string.alert_category_fan_speed_controller),
        REMOTES(R.string.alert_category_remotes),
        THERMOSTATS(R.string.thermostats),
        OTHER(R.string.other_category);

        private final int mStringRes;

        CategoryType(final int stringRes) {
            this.mStringRes = stringRes;
        }

        /**
         * When toString is called on CategoryType, return the string associated with that category type
         *
         * @return The string associated with that enum type
         */
        @Override
        public String toString() {
            // Resolved through the application-wide context on every call, so the application must
            // be initialized first. Callers here call toString twice, once for the log and once
            // for the return value, which means two lookups.
            return ConnectApplication.getContext().getString(mStringRes);
        }
    }

    /**
     * Gets the string name of the category that the alert belongs to
     *
     * @param deviceType The device type that the alert belongs to
     * @return The alert category name in string form
     */
    public static String getAlertCategoryName(final DradalorConstant.DeviceTypes deviceType) {
        AppLog.d(LOGGER_TAG, "Called for category name: ");
        CategoryType categoryType;
        // deviceType must not be null, because switching on a null enum throws
        // NullPointerException.
        switch (deviceType) {
            case MAIN_REPEATER:
            case AUXILIARY_REPEATER:
            case NETWORK_INTERFACE:
            case QS_IO_INTERFACE:
            case STANZA_IO_INTERFACE:
            case DMX_INTERFACE:
            case QSM_INTERFACE:
            case IR_INTERFACE:
            case ESN_ETHERNET_INTERFACE:
            case KNX_INTERFACE:
            case MOTOR_MODULE_INTERFACE:
            case ENERGI_SAVR_NODE:
            case HVAC_CONTROLLER:
            case WCI:
                // Repeater, interface, node, HVAC controller and WCI types all report under
                // INTERFACES.
                categoryType = CategoryType.INTERFACES;
                break;

            case HYBRID_SEETOUCH_KEYPAD:
            case GRAFIK_EYE_QS:
            case SEETOUCH_KEYPAD:
            case SEETOUCH_TABLETOP_KEYPAD:
            case INTERNATIONAL_SEETOUCH_KEYPAD:
            case HOMEOWNER_KEYPAD:
            case PALLADIOM_KEYPAD:
            case GRAFIK_T_HYBRID_KEYPAD:
            case HWI_SLIM:
            case HWI_SEETOUCH_KEYPAD:
            case HWI_SEETOUCH_KEYPAD_IR:
            case HWI_SEETOUCH_KEYPAD_INT:
            case HWI_SEETOUCH_BANGOLUFSEN:
            case HWI_ARCHITRAVE:
            case DYNAMIC_KEYPAD:
            case VIERTI_KEYPAD:
            case KEYSWITCH_KEYPAD:
            case B_AND_O_INTERNATIONAL_SEETOUCH_KEYPAD:
            case USB_KEYPAD:
                // Every keypad variant, including the tabletop and international ones, reports
                // under KEYPADS, but PICO_KEYPAD is not here and goes to REMOTES below.
                categoryType = CategoryType.KEYPADS;
                break;

            case STANZA_DIMMER:
            case MAESTRO_DIMMER:
            case VIERTI_DIMMER:
            case RANIA_DIMMER:
            case PID_DIMMER:
            case DUAL_VOLTAGE_DIMMER:
            case ADAPTIVE_DIMMER:
            case H48_DIMMER:
            case MAESTRO_TABLETOP:
                // MAESTRO_TABLETOP counts as a dimmer, not a keypad.
                categoryType = CategoryType.DIMMERS;
                break;

            case MAESTRO_SWITCH:
            case PID_SWITCH:
            case H48_SWITCH:
                categoryType = CategoryType.SWITCHES;
                break;

            case SYSTEM_SHADE:
            case SYSTEM_VENETIAN_SHADE:
                categoryType = CategoryType.SHADES;
                break;

            case MOTION_SENSOR:
                categoryType = CategoryType.SENSORS;
                break;

            case FAN_SPEED:
            case H48_FAN_SPEED:
                categoryType = CategoryType.FAN_SPEED_CONTROLLERS;
                break;

            // PICO_KEYPAD is grouped with remotes despite its keypad name, so its alerts show
            // under REMOTES.
            case PICO_KEYPAD:
            case VISOR_CONTROL_RECEIVER:
            case GROUP_REMOTE:
                categoryType = CategoryType.REMOTES;
                break;

            // SEETEMP_KEYPAD and TEMPERATURE_SENSOR are grouped as thermostats rather than keypads
            // or sensors, so SENSORS holds only MOTION_SENSOR.
            case TEMPPRO:
            case SEETEMP_KEYPAD:
            case TEMPERATURE_SENSOR:
                categoryType = CategoryType.THERMOSTATS;
                break;

            // UNKNOWN is listed explicitly but ends in OTHER, just as the default branch does.
            case UNKNOWN:
                categoryType = CategoryType.OTHER;
                break;

            default:
                categoryType = CategoryType.OTHER;
                break;
        }
        AppLog.d(LOGGER_TAG, "Category type is: " + categoryType.toString());
        return categoryType.toString();
    }

    /**
     * Gets the string name of the category that the alert belongs to
     *
     * @param uiType The device type that the alert belongs to
     * @return The alert category name in string form
     */
    public static String getAlertCategoryName(final DradalorConstant.UiTypes uiType) {
        AppLog.d(LOGGER_TAG, "Called for category name: ");
        final CategoryType categoryType;
        // UI types give a coarser mapping, where only switched, dimmed and the two shade types get
        // their own category and any other UI type yields OTHER. A null uiType throws
        // NullPointerException here.
        switch (uiType) {
            case SWITCHED:
                categoryType = CategoryType.SWITCHES;
                break;
            case DIMMED:
                categoryType = CategoryType.DIMMERS;
                break;
            case SHADE:
            case VENETIAN:
                categoryType = CategoryType.SHADES;
                break;
            default:
                categoryType = CategoryType.OTHER;
                break;
        }
        AppLog.d(LOGGER_TAG, "Category type is: " + categoryType.toString());
        return categoryType.toString();
    }
}
