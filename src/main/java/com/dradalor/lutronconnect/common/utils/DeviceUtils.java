/*
 * Static helpers that sort keypad device types into a DeviceFamily through a chain of private type
 * checks, and answer feature questions about a Device from its type, stored family, column count
 * or buttons. The helpers that take only a type accept null and return false, and getDeviceFamily
 * returns UNKNOWN for it. The helpers that take a Device read its type, family or buttons
 * directly, so a null device throws. isFavoriteEligibleKeypad throws on a null type, and
 * shouldShowLastColumn throws on a null family.
 */
package com.dradalor.lutronconnect.common.utils;

import com.dradalor.lutronconnect.common.KeypadControlHelper;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.model.DeviceFamily;

public class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * True only for displayable keypad types other than HOMEOWNER_KEYPAD. The null check must run
     * first because isDisplayableKeypad is called on the value itself.
     */
    public static boolean isLevelEditableDeviceType(DradalorConstant.DeviceTypes deviceType) {
        return deviceType != null
                && deviceType != DradalorConstant.DeviceTypes.HOMEOWNER_KEYPAD
                && deviceType.isDisplayableKeypad();
    }

    public static DeviceFamily getDeviceFamily(DradalorConstant.DeviceTypes deviceType) {
        // The first matching check wins, and each check compares against its own enum constants,
        // so no type can match two families. For example, HYBRID_SEETOUCH_KEYPAD maps to
        // WALLSEETOUCH and HWI_SEETOUCH_KEYPAD_IR maps to LEGACY_WALLSEETOUCH. Null or any
        // unlisted type falls through to UNKNOWN.
        return (isWallKeypad(deviceType) ? DeviceFamily.WALLSEETOUCH :
                isGrafikTKeypad(deviceType) ? DeviceFamily.GRAFIK_T :
                isPalladiom(deviceType) ? DeviceFamily.PALLADIOM :
                isLegacyWallKeypad(deviceType) ? DeviceFamily.LEGACY_WALLSEETOUCH :
                isTableTopKeypad(deviceType) ? DeviceFamily.TABLETOPSEETOUCH :
                isPico(deviceType) ? DeviceFamily.PICOCONTROL :
                isQSG(deviceType) ? DeviceFamily.QSG :
                isInternationalKeypad(deviceType) ? DeviceFamily.INTERNATIONALSEETOUCH :
                isLegacyInternationalKeypad(deviceType) ? DeviceFamily.LEGACY_INTERNATIONALSEETOUCH :
                deviceType == DradalorConstant.DeviceTypes.HOMEOWNER_KEYPAD ? DeviceFamily.HOMEOWNER :
                isLegacyArchitraveKeypad(deviceType) ? DeviceFamily.LEGACY_ARCHITRAVE :
                isLegacyArchitecturalSlimButton(deviceType) ? DeviceFamily.LEGACY_ARCHITECTURAL_SLIM_BUTTON :
                isLegacyBangAndOlufsenKeypad(deviceType) ? DeviceFamily.LEGACY_BANG_AND_OLUFSEN :
                DeviceFamily.UNKNOWN);
    }

    private static boolean isQSG(DradalorConstant.DeviceTypes deviceType) {
        return deviceType == DradalorConstant.DeviceTypes.GRAFIK_EYE_QS;
    }

    private static boolean isWallKeypad(DradalorConstant.DeviceTypes deviceType) {
        return deviceType == DradalorConstant.DeviceTypes.SEETOUCH_KEYPAD ||
                deviceType == DradalorConstant.DeviceTypes.HYBRID_SEETOUCH_KEYPAD;
    }

    private static boolean isGrafikTKeypad(DradalorConstant.DeviceTypes deviceType) {
        return deviceType == DradalorConstant.DeviceTypes.GRAFIK_T_HYBRID_KEYPAD;
    }

    private static boolean isPalladiom(DradalorConstant.DeviceTypes deviceType) {
        return deviceType == DradalorConstant.DeviceTypes.PALLADIOM_KEYPAD;
    }

    /**
     * The type check short-circuits, so the column count is only asked for Palladiom devices. One
     * column gives false and two or more give true.
     */
    private static boolean isMultiColumnPalladiom(Device device) {
        return (isPalladiom(device.getDeviceType()) && (KeypadControlHelper.getNumberOfColumns(device) > 1));
    }

    /**
     * Same rule as the Palladiom check, applied to the HWI SeeTouch types: more than one column is
     * required.
     */
    private static boolean isMultiColumnLegacyWallKeypad(Device device) {
        return (isLegacyWallKeypad(device.getDeviceType()) && (KeypadControlHelper.getNumberOfColumns(device) > 1));
    }

    private static boolean isLegacyWallKeypad(DradalorConstant.DeviceTypes deviceType) {
        return deviceType == DradalorConstant.DeviceTypes.HWI_SEETOUCH_KEYPAD ||
                deviceType == DradalorConstant.DeviceTypes.HWI_SEETOUCH_KEYPAD_IR;
    }

    private static boolean isTableTopKeypad(DradalorConstant.DeviceTypes deviceType) {
        return deviceType == DradalorConstant.DeviceTypes.SEETOUCH_TABLETOP_KEYPAD;
    }

    public static boolean isPico(DradalorConstant.DeviceTypes deviceType) {
        return deviceType == DradalorConstant.DeviceTypes.PICO_KEYPAD;
    }

    private static boolean isInternationalKeypad(DradalorConstant.DeviceTypes deviceType) {
        return deviceType == DradalorConstant.DeviceTypes.INTERNATIONAL_SEETOUCH_KEYPAD;
    }

    private static boolean isLegacyInternationalKeypad(DradalorConstant.DeviceTypes deviceType) {
        return deviceType == DradalorConstant.DeviceTypes.HWI_SEETOUCH_KEYPAD_INT;
    }

    private static boolean isLegacyArchitraveKeypad(DradalorConstant.DeviceTypes deviceType) {
        return deviceType == DradalorConstant.DeviceTypes.HWI_ARCHITRAVE;
    }

    private static boolean isLegacyArchitecturalSlimButton(DradalorConstant.DeviceTypes deviceType) {
        return deviceType == DradalorConstant.DeviceTypes.HWI_SLIM;
    }

    private static boolean isLegacyBangAndOlufsenKeypad(DradalorConstant.DeviceTypes deviceType) {
        return deviceType == DradalorConstant.DeviceTypes.HWI_SEETOUCH_BANGOLUFSEN;
    }

    public static boolean isKeypad(Device device) {
        // The device itself must be non-null. Only its type may be null, which yields false.
        DradalorConstant.DeviceTypes deviceType = device.getDeviceType();

        return deviceType != null && deviceType.isDisplayableKeypad();
    }

    public static boolean isFavoriteEligibleKeypad(Device device) {
        // Switching on a null type throws NullPointerException. Pico keypads are rejected whatever
        // buttons they have, and every other type falls through to the button scan.
        switch (device.getDeviceType()) {
            case PICO_KEYPAD: {
                return false;
            }
        }
        return hasFavoriteEligibleButton(device);
    }

    public static boolean hasFavoriteEligibleButton(Device device) {
        // Returns on the first qualifying button. A device with no buttons gives false.
        for (Button button : device.getButtons()) {
            if (button.isButtonEligibleForFavorite()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasVoiceCommandEligibleButtons(Device device) {

        // Same early-return scan as the favourite check, here for voice-command eligibility.
        for (Button button : device.getButtons()) {
            if (button.isEligibleForVoiceCommand()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasGeofencingEligibleButtons(Device device) {
        // Same scan, for geofencing eligibility.
        for (Button button : device.getButtons()) {
            if (button.isEligibleForGeofencing()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHomeownerKeypad(DradalorConstant.DeviceTypes deviceType) {
        return deviceType == DradalorConstant.DeviceTypes.HOMEOWNER_KEYPAD;
    }

    public static boolean shouldShowLastColumn(Device device) {
        // The listed families qualify regardless of column count. Legacy wall keypads and
        // Palladiom qualify only with more than one column, so a two-column Palladiom gives true
        // and a one-column one gives false. The family comes from the device's stored value, not
        // from getDeviceFamily.
        return isDeviceQsgOrTtOrInternational(device.getDeviceFamily()) || isMultiColumnLegacyWallKeypad(device) || isMultiColumnPalladiom(device);
    }

    private static boolean isDeviceQsgOrTtOrInternational(DeviceFamily deviceFamily) {
        // A null family throws here, because a switch on a null enum does.
        switch (deviceFamily) {
            case QSG:
            case TABLETOPSEETOUCH:
            case INTERNATIONALSEETOUCH:
            case LEGACY_INTERNATIONALSEETOUCH:
            case LEGACY_ARCHITECTURAL_SLIM_BUTTON:
            case LEGACY_BANG_AND_OLUFSEN:
                return true;
            default:
                return false;
        }
    }


}
