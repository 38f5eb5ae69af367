/*
 * Converts between integer values and step indices counted from the minimum; integer division
 * truncates values that fall between steps.
 */
package com.dradalor.sharedutils;

public class RangeMapper {
    private final int mMin;
    private final int mMax;
    private final int mStep;

    /**
     * Takes max before min, and step must be nonzero.
     */
    public RangeMapper(int max, int min, int step) {
        mMax = max;
        mMin = min;
        mStep = step;
    }

    public int getTotalSteps() {
        return (mMax - mMin) / mStep;
    }

    public int getNumberOfStep(int value) {
        // For example, with min 10 and step 5, the value 22 gives (22 - 10) / 5 = 2.
        return (value - mMin) / mStep;
    }

    public int getValue(int step) {
        return mMin + step * mStep;
    }
}
