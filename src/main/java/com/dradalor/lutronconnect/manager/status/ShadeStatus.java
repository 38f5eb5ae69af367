/*
 * Holds a shade with its level and tilt, both 0 until set, and decides whether the shade counts as
 * open.
 */
package com.dradalor.lutronconnect.manager.status;

import com.dradalor.lutronconnect.common.zonehelper.ZoneControlLevelHelper;
import com.dradalor.lutronconnect.model.ShadeCategoryObject;

public class ShadeStatus
{
    private float mLevel;
    private float mTilt;
    private final ShadeCategoryObject mShade;

    public ShadeStatus(ShadeCategoryObject shade)
    {
        mShade = shade;
    }

    public float getLevel()
    {
        return mLevel;
    }

    public void setLevel(float level)
    {
        mLevel = level;
    }

    public float getTilt()
    {
        return mTilt;
    }

    public void setTilt(float tilt)
    {
        mTilt = tilt;
    }

    public ShadeCategoryObject getShade()
    {
        return mShade;
    }

    public boolean isShadeOpen()
    {
        // Both values are rounded before the helper checks them, so a level of 0.4 is tested as 0
        // and 0.6 as 1.
        return !ZoneControlLevelHelper.isLevelAtLowerBound(Math.round(mLevel))
                || ZoneControlLevelHelper.isTiltOpen(Math.round(mTilt));
    }
}
