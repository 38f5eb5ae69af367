/*
 * Lists the ten built-in dashboard home images, each constant holding the drawable resource ID
 * that getDrawableInt returns. The constants follow the same order as the index-to-drawable table
 * in DefaultPhotosDashboard.
 */
package com.dradalor.lutronconnect.common;

import com.dradalor.lutronconnect.R;

public enum DashboardDefaultPhotoEnum {
    DEFAULT_IMAGE1(R.drawable.img_home_default_1),
    DEFAULT_IMAGE2(R.drawable.img_home_default_2),
    DEFAULT_IMAGE3(R.drawable.img_home_default_3),
    DEFAULT_IMAGE4(R.drawable.img_home_default_4),
    DEFAULT_IMAGE5(R.drawable.img_home_default_5),
    DEFAULT_IMAGE6(R.drawable.img_home_default_6),
    DEFAULT_IMAGE7(R.drawable.img_home_default_7),
    DEFAULT_IMAGE8(R.drawable.img_home_default_8),
    DEFAULT_IMAGE9(R.drawable.img_home_default_9),
    DEFAULT_IMAGE10(R.drawable.img_home_default_10);

    private final int drawableInt;

    DashboardDefaultPhotoEnum(final int drawableInt) {
        this.drawableInt = drawableInt;
    }

    public int getDrawableInt() {
        return drawableInt;
    }
}
