/*
 * Times how long the user drags the CCT and color sliders and keeps the CCT and color views open,
 * and sends those durations in seconds, with start and end values, to AnalyticsHelper. Each start
 * or open callback stores the time, and opening also stores the starting value and clears a
 * brightness flag. The matching stop or close callback reads them, so calls must come in
 * start-then-stop and open-then-close order. The vibrancy and brightness toggles are forwarded at
 * once.
 */
package com.dradalor.lutronconnect.common;

import android.content.Context;

import java.util.concurrent.TimeUnit;

/**
 * Class containing properties and methods related to tagging analytics in spectrum zone
 * in dradalor connect app.
 */

public class SpectrumZoneAnalyticsHelper implements SpectrumZoneAnalyticsEventListener {

    /**
     * Time value of when the user opened the light cct view
     * This value will be sent as one of the analytics properties
     */
    private long mInitialCCTViewOpenTimeInMillis;

    /**
     * Set by onOpenColorView and reset to 0 once the close is tagged.
     */
    private long mInitialColorViewOpenTimeInMillis;

    /**
     * Drag start times, overwritten by each start callback and read by the matching stop callback;
     * they are never reset.
     */
    private long mCctSliderDraggedStartTimeInMillis;

    private long mColorSliderDraggedStartTimeInMillis;

    /**
     * Initial CCT value when the user open the light cct view
     * This value will be sent as one of the analytics properties
     */
    private int mInitialCCTValueWhenCCTViewOpened;

    /**
     * Hue and saturation, in that order, captured on open and set to null after tagging.
     */
    private float[] mInitialColorValueWhenColorViewOpened;

    /**
     * One flag serves both views: opening either clears it and onBrightnessChangedByUser sets it,
     * so it reports a change since the most recent open of either view.
     */
    private boolean mBrightnessChangedWhileCCTOrColorViewOpen;

    @Override
    public void onCCTStartTrackingTouch() {
        mCctSliderDraggedStartTimeInMillis = System.currentTimeMillis();
    }

    @Override
    public void onCCTStopTrackingTouch(Context context) {
        // Needs onCCTStartTrackingTouch first. toSeconds truncates, so a 2,999 ms drag is reported
        // as 2 seconds.
        long timeElapsed = System.currentTimeMillis() - mCctSliderDraggedStartTimeInMillis;

        AnalyticsHelper.getInstance().tagCCTSliderDragEvent(
                context, TimeUnit.MILLISECONDS.toSeconds(timeElapsed));
    }

    @Override
    public void onColorStartTrackingTouch() {
        mColorSliderDraggedStartTimeInMillis = System.currentTimeMillis();
    }

    @Override
    public void onColorStopTrackingTouch(Context context) {
        long timeElapsed = System.currentTimeMillis() - mColorSliderDraggedStartTimeInMillis;

        AnalyticsHelper.getInstance().tagColorSliderDragEvent(
                context, TimeUnit.MILLISECONDS.toSeconds(timeElapsed));
    }

    @Override
    public void onOpenCCTView(int currentCCTValue) {
        mInitialCCTViewOpenTimeInMillis = System.currentTimeMillis();
        mInitialCCTValueWhenCCTViewOpened = currentCCTValue;
        // Clears the brightness flag so only changes made while this view is open count.
        mBrightnessChangedWhileCCTOrColorViewOpen = false;
    }

    @Override
    public void onCloseCCTView(Context context, int updatedCCTValue) {
        tagCCTViewOpenedAnalytics(context, updatedCCTValue);
    }

    @Override
    public void onOpenColorView(float currentHueValue, float currentSaturationValue) {
        mInitialColorViewOpenTimeInMillis = System.currentTimeMillis();
        mInitialColorValueWhenColorViewOpened = new float[] { currentHueValue, currentSaturationValue };
        mBrightnessChangedWhileCCTOrColorViewOpen = false;
    }

    @Override
    public void onCloseColorView(Context context, float updatedHueValue, float updatedSaturationValue) {
        tagFullColorViewOpenedAnalytics(context, updatedHueValue, updatedSaturationValue);
    }

    @Override
    public void onToggleVibrancy(Context context, boolean newVibrancyStatus) {
        AnalyticsHelper.getInstance().tagVibrancyToggleEvent(context, newVibrancyStatus);
    }

    @Override
    public void onToggleBrightness(Context context, boolean newBrightnessStatus) {
        AnalyticsHelper.getInstance().tagBrightnessToggleEvent(context, newBrightnessStatus);
    }

    @Override
    public void onBrightnessChangedByUser() {
        // Stays true until the next open of either view.
        mBrightnessChangedWhileCCTOrColorViewOpen = true;
    }

    private void tagCCTViewOpenedAnalytics(Context context, int updatedCCTValue) {
        long timeElapsed = System.currentTimeMillis() - mInitialCCTViewOpenTimeInMillis;

        AnalyticsHelper.getInstance().tagLightCCTViewOpenedEvent(
                context, mInitialCCTValueWhenCCTViewOpened, updatedCCTValue,
                TimeUnit.MILLISECONDS.toSeconds(timeElapsed),
                mBrightnessChangedWhileCCTOrColorViewOpen);

        // reset the initial values when done tagging
        mInitialCCTViewOpenTimeInMillis = 0;
        // After this reset, a close without a new open measures from time 0 and reports an initial
        // value of 0.
        mInitialCCTValueWhenCCTViewOpened = 0;
    }

    private void tagFullColorViewOpenedAnalytics(Context context, float updatedHueValue,
                                                 float updatedSaturationValue) {
        long timeElapsed = System.currentTimeMillis() - mInitialColorViewOpenTimeInMillis;

        // Built in the same [hue, saturation] order as the array captured on open.
        float[] updatedColorValue = new float[] { updatedHueValue, updatedSaturationValue };

        AnalyticsHelper.getInstance().tagLightColorViewOpenedEvent(
                context, mInitialColorValueWhenColorViewOpened, updatedColorValue,
                TimeUnit.MILLISECONDS.toSeconds(timeElapsed),
                mBrightnessChangedWhileCCTOrColorViewOpen);

        mInitialColorViewOpenTimeInMillis = 0;
        // After this reset, a close without a new open passes null as the initial color.
        mInitialColorValueWhenColorViewOpened = null;
    }
}
