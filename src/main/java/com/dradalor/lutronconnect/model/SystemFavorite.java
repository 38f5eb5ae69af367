/*
 * Holds display data for a saved system: scene and device counts as already formatted strings,
 * plus a bitmap image. The counts can be replaced after construction through their setters, while
 * the image is fixed once set.
 */
package com.dradalor.lutronconnect.model;

import android.graphics.Bitmap;

public class SystemFavorite {
    private String mScenesFormattedCount;
    private String mDevicesFormattedCount;
    /**
     * Final, so the image cannot be swapped; showing a different image needs a new instance.
     */
    private final Bitmap mSystemImage;

    public SystemFavorite(final String scenesFormattedCount, final String devicesFormattedCount,
            final Bitmap systemImage) {
        mScenesFormattedCount = scenesFormattedCount;
        mDevicesFormattedCount = devicesFormattedCount;
        mSystemImage = systemImage;
    }

    public String getScenesFormattedCount() {
        return mScenesFormattedCount;
    }

    public String getDevicesFormattedCount() {
        return mDevicesFormattedCount;
    }

    public void setDevicesFormattedCount(String devicesFormattedCount) {
        mDevicesFormattedCount = devicesFormattedCount;
    }

    public void setScenesFormattedCount(String scenesFormattedCount) {
        mScenesFormattedCount = scenesFormattedCount;
    }

    public Bitmap getSystemImage() {
        return mSystemImage;
    }
}
