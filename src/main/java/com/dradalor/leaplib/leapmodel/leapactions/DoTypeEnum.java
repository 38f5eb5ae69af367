/*
 * Names the two kinds of Do step, Command and Update.
 */
package com.dradalor.leaplib.leapmodel.leapactions;

public enum DoTypeEnum {
    Command,
    Update
}
