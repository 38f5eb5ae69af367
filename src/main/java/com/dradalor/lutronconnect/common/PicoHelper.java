/*
 * Works out what a Pico remote's buttons should show and how they are styled, from the device's
 * button list and the control value from LevelEditingManager. getPicoType classifies a Pico by its
 * button count. getPicoButtonStyle turns that type into a style, and engravingForPicoButton sends
 * each button by component ID to one of two text builders. A stored non-empty engraving takes
 * precedence in both builders, though icon styles in the three-button builder show no text at all.
 * canBeAudioPico combines the type check with scans of every button's assignments and audio
 * capability.
 */
package com.dradalor.lutronconnect.common;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.enums.PicoButtonStyleEnum;
import com.dradalor.lutronconnect.common.utils.DeviceUtils;
import com.dradalor.lutronconnect.manager.LevelEditingManager;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.model.enums.PicoType;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class PicoHelper {
    private static final String TAG = "PicoHelper";

    /**
     * Static helpers only; the private constructor blocks instantiation.
     */
    private PicoHelper() {
    }

    /**
     * Component IDs 2-4 get style-aware text and 8-11 get level-based text. IDs 5 and 6 always get
     * an empty label, and any other ID is logged and also gets an empty label.
     */
    public static String engravingForPicoButton(Context context, Device device, Button button) {
        int controlId = LevelEditingManager.getInstance().getControlsLightsShadesOrBoth(device);
        int buttonId = button.getComponentID();
        // The style is computed on every call, though only the 2-4 branch uses it.
        PicoButtonStyleEnum picoButtonStyle = getPicoButtonStyle(device);
        switch (buttonId) {
            case 2:
            case 3:
            case 4:
                return getPicoButtonText(context.getResources(), controlId, button, picoButtonStyle);
            case 5:
            case 6:
                return "";
            case 8:
            case 9:
            case 10:
            case 11:
                return get4BPicoButtonText(context.getResources(), controlId, button);
            default:
                AppLog.e(TAG, "Default -engravingForPicoButton : Not handling this value - " + buttonId);
                return "";
        }
    }

    /**
     * Icon styles suppress all text, then a stored engraving is returned, then a default string
     * chosen by controlId and component ID. For example, controlId 2 with ID 4 gives the close
     * string, and controlId 3 or 0 with ID 2 gives on_open. Any other controlId or ID yields an
     * empty string.
     */
    static String getPicoButtonText(Resources res, int controlId, Button button, PicoButtonStyleEnum picoButtonStyle) {
        if (picoButtonStyle == PicoButtonStyleEnum.LIGHT_ICON || picoButtonStyle == PicoButtonStyleEnum.SHADE_ICON ||
                picoButtonStyle == PicoButtonStyleEnum.AUDIO_ICON) {
            return "";
        } else if (!TextUtils.isEmpty(button.getEngraving())) {
            return button.getEngraving();
        }

        int buttonId = button.getComponentID();
        if (controlId == 1) {
            if (buttonId == 2) {
                return res.getString(R.string.on);
            } else if (buttonId == 3) {
                return res.getString(R.string.preset);
            } else if (buttonId == 4) {
                return res.getString(R.string.off);
            }
        } else if (controlId == 2) {
            if (buttonId == 2) {
                return res.getString(R.string.open);
            } else if (buttonId == 3) {
                return res.getString(R.string.preset);
            } else if (buttonId == 4) {
                return res.getString(R.string.close);
            }
        } else if (controlId == 3 || controlId == 0) {
            if (buttonId == 2) {
                return res.getString(R.string.on_open);
            } else if (buttonId == 3) {
                return res.getString(R.string.preset);
            } else if (buttonId == 4) {
                return res.getString(R.string.off_close);
            }
        }
        return "";
    }

    /**
     * When no engraving is stored, builds the label from the button's programmed levels.
     * hasSomeLevel is tri-state: true or false picks a word, and null adds nothing.
     */
    static String get4BPicoButtonText(Resources res, int controlId, Button button) {
        if (!TextUtils.isEmpty(button.getEngraving())) {
            return button.getEngraving();
        }

        String engraving = "";
        if (controlId == 1 || controlId == 3) {
            Boolean hasOnLevelTap = LevelEditingManager.getInstance().hasSomeLevel(button, true);
            if (hasOnLevelTap != null) {
                if (hasOnLevelTap) {
                    engraving = res.getString(R.string.on);
                } else {
                    engraving = res.getString(R.string.off);
                }
            }
        }

        // controlId 3 runs both blocks, so the hold word is appended through concatenateString
        // with "/". For example, tap true and hold false give on, then "/" and close. With
        // controlId 2 the tap block is skipped, so engraving is still empty and the word is added
        // without a separator.
        if (controlId == 2 || controlId == 3) {
            Boolean hasOnLevelHold = LevelEditingManager.getInstance().hasSomeLevel(button, false);
            if (hasOnLevelHold != null) {
                if (hasOnLevelHold) {
                    engraving += TextUtils.isEmpty(engraving) ? res.getString(R.string.open)
                            : GeneralHelper.concatenateString("/", res.getString(R.string.open));
                } else {
                    engraving += TextUtils.isEmpty(engraving) ? res.getString(R.string.close)
                            : GeneralHelper.concatenateString("/", res.getString(R.string.close));
                }
            }
        }
        return engraving;
    }

    /**
     * Returns null when the device is not a Pico, and UNKNOWN for button counts other than 2 to 5.
     * Otherwise the type follows from the count, and four buttons need a second check.
     */
    public static PicoType getPicoType(Device device) {

        PicoType picoType = null;
        // The Pico type is determined by the number of buttons.

        if (DeviceUtils.isPico(device.getDeviceType())) {
            List<Button> buttons = device.getButtons();
            boolean allButtonsFourB = true;
            switch (buttons.size()) {
                case 2:
                    picoType = PicoType.PICO_2B;
                    break;
                case 3:
                    picoType = PicoType.PICO_3B;
                    break;
                case 4:
                    // Check if 4B or 2BRL
                    // Iterate to ensure all the buttons are valid 4B buttons
                    for (Button button : buttons) {
                        // A single component ID outside FOUR_BUTTON_PICO is enough to make four
                        // buttons PICO_2BRL instead of PICO_4B.
                        if (!ArrayUtils.contains(ValidComponentIds.FOUR_BUTTON_PICO, button.getComponentID())) {
                            allButtonsFourB = false;
                            break;
                        }
                    }

                    if (allButtonsFourB) {
                        picoType = PicoType.PICO_4B;
                    } else {
                        picoType = PicoType.PICO_2BRL;
                    }
                    break;
                case 5:
                    picoType = PicoType.PICO_3BRL;
                    break;
                default:
                    picoType = PicoType.UNKNOWN;
                    break;
            }
        }

        return picoType;
    }

    /**
     * Falls back to LIGHT_ICON for a null device, a non-Pico device and an unhandled controlId.
     * Only PICO_2B and PICO_4B get button styles. 3B, 2BRL, 3BRL and UNKNOWN are styled by
     * controlId: 2 gives SHADE_ICON, and 0, 1 or 3 give LIGHT_ICON.
     */
    static PicoButtonStyleEnum getPicoButtonStyle(Device device) {


        if (device == null) {
            AppLog.w(TAG, "getPicoButtonStyle called for null device!");
            return PicoButtonStyleEnum.LIGHT_ICON;
        }

        PicoType deviceType = getPicoType(device);

        if (deviceType == null) {
            AppLog.w(TAG, "getPicoButtonStyle called for non-Pico / unknown device: " + device.getUUID());
            return PicoButtonStyleEnum.LIGHT_ICON;
        }

        switch (deviceType) {
            case PICO_2B:
                return PicoButtonStyleEnum.LARGE_BUTTON;
            case PICO_4B:
                return PicoButtonStyleEnum.MEDIUM_BUTTON;
            default:
                int controlId = LevelEditingManager.getInstance().getControlsLightsShadesOrBoth(device);
                switch (controlId) {
                    case 1:
                    case 0:
                    case 3:
                        return PicoButtonStyleEnum.LIGHT_ICON;
                    case 2:
                        return PicoButtonStyleEnum.SHADE_ICON;
                    default:
                        AppLog.e(TAG, "Default -getPicoButtonStyle : Not handling this value - " + controlId);
                        return PicoButtonStyleEnum.LIGHT_ICON;
                }
        }
    }

    /**
     * The conditions short-circuit in order, so both button scans run only for a PICO_3BRL, and a
     * non-Pico (null type) returns false.
     */
    public static boolean canBeAudioPico(Device device) {
        return getPicoType(device) == PicoType.PICO_3BRL &&
                !hasLightShadeAssignments(device) &&
                canButtonsBeUsedForAudioPico(device);
    }

    /**
     * Returns true as soon as any button has at least one shade, light, fan or misc zone; an empty
     * button list gives false.
     */
    private static boolean hasLightShadeAssignments(Device device) {
        for (Button button : device.getButtons()) {
            if (button.getNumberOfShades() > 0 || button.getNumberOfLights() > 0 || button.getNumberOfFans() > 0 || button.getNumberOfMiscZones() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Every button must allow audio programming. A single refusal returns false, and an empty list
     * returns true.
     */
    private static boolean canButtonsBeUsedForAudioPico(Device device) {

        for (Button button : device.getButtons()) {
            if (!button.canAddAudioProgramming()) {
                return false;
            }
        }

        return true;
    }
}
