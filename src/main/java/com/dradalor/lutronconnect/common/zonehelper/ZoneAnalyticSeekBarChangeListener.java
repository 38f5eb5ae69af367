/*
 * Wraps another seek bar listener so that each drag on a zone's level slider also sends one
 * analytics event. Every callback goes to the wrapped listener first. onStartTrackingTouch then
 * stores the slider's progress in a field. onStopTrackingTouch reads the final progress and passes
 * both values to sendAnalytics, which chooses the event from the zone's UI type. The stored start
 * value is only meaningful when a start-tracking callback comes before the stop, which is the
 * order SeekBar uses for a touch drag.
 */
package com.dradalor.lutronconnect.common.zonehelper;

import android.content.Context;
import android.widget.SeekBar;

import com.dradalor.lutronconnect.common.AnalyticsHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.enums.AnalyticsActionEnum;
import com.dradalor.lutronconnect.model.Zone;

public class ZoneAnalyticSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    private static final String LOGGER_TAG = ZoneAnalyticSeekBarChangeListener.class.getSimpleName();

    /**
     * Zone whose UI type selects the analytics call and whose output type goes with light events;
     * it is fixed for the listener's lifetime.
     */
    private final Zone mZone;
    /**
     * Delegate that receives every callback before any analytics work is done.
     */
    private final SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;

    /**
     * Progress at touch start. If a stop arrives without a start, it keeps its previous value,
     * which is 0 before the first drag.
     */
    private int mStartProgress;

    ZoneAnalyticSeekBarChangeListener(final Zone zone,
                                      final SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        mZone = zone;
        mOnSeekBarChangeListener = onSeekBarChangeListener;
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        mOnSeekBarChangeListener.onStartTrackingTouch(seekBar);
        // Stored so that onStopTrackingTouch can compare the start and end levels of this gesture.
        mStartProgress = seekBar.getProgress();
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
       mOnSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        mOnSeekBarChangeListener.onStopTrackingTouch(seekBar);
        int stopProgress = seekBar.getProgress();
        // Context comes from the slider's own view, so the listener holds no Context.
        sendAnalytics(seekBar.getContext(), mStartProgress, stopProgress, mZone);
    }

    private void sendAnalytics(final Context context, final int startProgress, final int stopProgress, final Zone zone){
        switch (zone.getUIType()) {
            case SPECTRUM:
            case DIMMED:
                AnalyticsHelper.getInstance().lightZoneLevelSliderChanged(context, startProgress, stopProgress, zone.getOutputType());
                break;
            case SHADE:
                AnalyticsHelper.getInstance().shadeZoneLevelSliderChanged(context, startProgress, stopProgress);
                break;
            case VENETIAN:
            case HORIZONTAL_SHEER:
                // Only the direction is reported here. For example, 20 to 60 sends RAISE, while 60
                // to 20 or an unchanged 40 to 40 sends LOWER.
                if(startProgress < stopProgress) {
                    AnalyticsHelper.getInstance().shadeChanged(context, AnalyticsActionEnum.RAISE);
                } else {
                    AnalyticsHelper.getInstance().shadeChanged(context, AnalyticsActionEnum.LOWER);
                }
                break;
            // Other UI types, such as SWITCHED or MOTOR, send no event and are only logged.
            default:
                AppLog.d(LOGGER_TAG, "Unknown type for sending analytics.");
        }
    }
}
