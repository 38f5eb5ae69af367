/*
 * Base for zone helpers that control a level through a SeekBar. It supplies one shared listener:
 * each progress change calls the subclass hooks onZoneLevelSeekBarChanged and
 * onBrightnessChangedByUser. Touch start and touch stop open and close an ignore window in
 * mZoneLevelIgnoreUpdatesHelper. Subclasses set mZoneLevelSlider and attach the listener to it.
 */
package com.dradalor.lutronconnect.common.zonehelper;

import android.widget.SeekBar;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.sharedutils.IgnoreUpdatesHelper;

/**
 * Base helper for zones controlled through a level seekbar.
 */
public abstract class ZoneLevelControlHelper extends SecurityZoneControlHelper {

    private static final String LOGGER_TAG = ZoneLevelControlHelper.class.getSimpleName();

    protected SeekBar mZoneLevelSlider;
    // delay between we consider we can accept zone level update
    static final long ZONE_UPDATE_DELAY = 1500;
    /**
     * fromUser is not checked, so both abstract hooks run for programmatic progress changes as
     * well as drags.
     */
    final SeekBar.OnSeekBarChangeListener mZoneLevelSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener(){

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            AppLog.d(LOGGER_TAG, "onProgressChanged");
            onZoneLevelSeekBarChanged(progress);
            onBrightnessChangedByUser();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            AppLog.d(LOGGER_TAG, "onStartTrackingTouch");
            // Starts ignoring level updates as soon as the finger touches the slider.
            mZoneLevelIgnoreUpdatesHelper.startIgnore();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            AppLog.d(LOGGER_TAG, "onStopTrackingTouch");
            // Ends the ignore window with the 1500 delay instead of ending it at the moment of
            // release.
            mZoneLevelIgnoreUpdatesHelper.stopIgnore(ZONE_UPDATE_DELAY);
        }
    };


    /**
     * Shared by the listener above and by subclasses that consult it for incoming level updates.
     */
    final IgnoreUpdatesHelper<Integer> mZoneLevelIgnoreUpdatesHelper = new IgnoreUpdatesHelper<Integer>();

    ZoneLevelControlHelper() {
    }

    protected abstract void onZoneLevelSeekBarChanged(int progress);

    protected abstract void onBrightnessChangedByUser();
}
