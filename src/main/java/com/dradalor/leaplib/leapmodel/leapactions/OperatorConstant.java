/*
 * Operator strings for a binary statement's Operator field.
 */
package com.dradalor.leaplib.leapmodel.leapactions;

public class OperatorConstant {
    public static final String EQUAL = "=";
    public static final String HAS_VALUE = "HasValue";

}
