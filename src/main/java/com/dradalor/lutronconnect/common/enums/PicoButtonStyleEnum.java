/*
 * Button style choices: two button sizes and three icon kinds.
 */
package com.dradalor.lutronconnect.common.enums;

public enum PicoButtonStyleEnum {
    LARGE_BUTTON,
    MEDIUM_BUTTON,
    LIGHT_ICON,
    SHADE_ICON,
    AUDIO_ICON
}
