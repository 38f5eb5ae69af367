/*
 * Holds fixed lists of the component numbers accepted for each keypad kind, as public static int
 * arrays read directly by field, and the private constructor stops the class from being
 * instantiated.
 */
package com.dradalor.lutronconnect.common;

public class ValidComponentIds {

    private ValidComponentIds() { }

    /**
     * Unlike the other arrays, this one is not in ascending order, so lookups into it must not
     * rely on binary search.
     */
    public static final int[] GRAFIK_EYE = { 70,71,76,77,83,38,39,40,41,47,44,45,46,52,53,50,51,56,57,58 };
    public static final int[] SEE_TOUCH = { 1,2,3,4,5,6,7,16,17,18,19};
    public static final int[] INTERNATIONAL_SEE_TOUCH = { 1,2,3,4,5,6,7,8,9,10,16,17,18,19};
    public static final int[] TABLE_TOP_SEE_TOUCH = { 1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,20,21,22,23,24,25};
    public static final int[] HYBRID_SEE_TOUCH = { 1,2,3,4,5,6,7,16,17,18,19};
    public static final int[] PICO_KEYPAD = { 2,3,4,5,6,8,9,10,11};
    public static final int[] HWI = { 1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,19,20,23,24};
    public static final int[] FOUR_BUTTON_PICO = { 8,9,10,11};
    public static final int[] PALLADIOM = { 1,2,3,4,5,6,7,8,16,17,18,19};
    public static final int[] GRAFIK_T = { 1,2,3,4,5,6 };

}
