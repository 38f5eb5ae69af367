/*
 * Declares callbacks for slider drags on the CCT and color controls, for opening and closing those
 * views, for the vibrancy and brightness toggles and for user brightness changes. Start and open
 * callbacks take no Context, while stop, close and toggle callbacks do.
 */
package com.dradalor.lutronconnect.common;

import android.content.Context;

/**
 * An interface to help capture user analytics regarding Spectrum zones
 */

public interface SpectrumZoneAnalyticsEventListener {

    void onCCTStartTrackingTouch();

    void onCCTStopTrackingTouch(Context context);

    void onColorStartTrackingTouch();

    void onColorStopTrackingTouch(Context context);

    void onOpenCCTView(int currentCCTValue);

    void onCloseCCTView(Context context, int updatedCCTValue);

    void onOpenColorView(float currentHueValue, float currentSaturationValue);

    void onCloseColorView(Context context, float updatedHueValue, float updatedSaturationValue);

    void onToggleVibrancy(Context context, boolean newVibrancyStatus);

    void onToggleBrightness(Context context, boolean newBrightnessStatus);

    void onBrightnessChangedByUser();
}
