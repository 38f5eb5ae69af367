/*
 * Wraps another tip displayer and passes every call through with the same tip and time, so logging
 * can be added in front of any displayer without changing it.
 */
package com.dradalor.featurerecommendation.displayers;

import androidx.annotation.NonNull;

import com.dradalor.featurerecommendation.interfaces.ITip;
import com.dradalor.featurerecommendation.interfaces.ITipDisplayer;
import com.dradalor.logginglib.LutLog;

import java.util.Date;

/**
 * Logs every tip before the underlying displayer shows it.
 */
public class LoggingTipDisplayerDecorator implements ITipDisplayer {

    private static final String LOGGER_TAG = LoggingTipDisplayerDecorator.class.getSimpleName();

    private final ITipDisplayer mUnderlyingTipDisplayer;

    public LoggingTipDisplayerDecorator(@NonNull ITipDisplayer underlyingTipDisplayer) {
        mUnderlyingTipDisplayer = underlyingTipDisplayer;
    }

    @Override
    public void displayTip(@NonNull ITip tip, long currentTime) {
        // Times are printed as Date strings in the device's default time zone, but the duration
        // stays in raw milliseconds, for example 3600000 for one hour.
        LutLog.i(LOGGER_TAG, "Displaying tip " + tip.getUid() + " at " + new Date(currentTime)
                + " (best time " + new Date(tip.getBestTime()) + ", duration "
                + tip.getDuration() + " ms)");
        // The line is logged first, so the attempt is still recorded if the underlying displayer
        // throws.
        mUnderlyingTipDisplayer.displayTip(tip, currentTime);
    }
}
