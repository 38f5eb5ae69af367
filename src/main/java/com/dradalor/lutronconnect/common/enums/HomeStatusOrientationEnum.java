/*
 * Layout choices for home status: horizontal, vertical or a single line.
 */
package com.dradalor.lutronconnect.common.enums;

public enum HomeStatusOrientationEnum {
    HORIZONTAL,
    VERTICAL,
    ONE_LINE
}
