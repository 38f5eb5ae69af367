/*
 * Target screens to move to: voice or home glance.
 */
package com.dradalor.lutronconnect.common.enums;

public enum MoveToScreenEnum {
    VOICE,
    HOMEGLANCE
}
