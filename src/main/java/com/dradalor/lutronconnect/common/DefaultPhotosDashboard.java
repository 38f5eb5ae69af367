/*
 * Builds a static table once, at class load, that maps indexes 0 to 9 to the ten default dashboard
 * home drawables, in the same order as DashboardDefaultPhotoEnum. getDefaultPhotos returns that
 * shared table itself, so every caller gets the same object.
 */
package com.dradalor.lutronconnect.common;

import android.util.SparseIntArray;

import com.dradalor.lutronconnect.R;

class DefaultPhotosDashboard {
    private static final SparseIntArray defaultPhotos;

    static {
        defaultPhotos = new SparseIntArray();
        defaultPhotos.put(0, R.drawable.img_home_default_1);
        defaultPhotos.put(1, R.drawable.img_home_default_2);
        defaultPhotos.put(2, R.drawable.img_home_default_3);
        defaultPhotos.put(3, R.drawable.img_home_default_4);
        defaultPhotos.put(4, R.drawable.img_home_default_5);
        defaultPhotos.put(5, R.drawable.img_home_default_6);
        defaultPhotos.put(6, R.drawable.img_home_default_7);
        defaultPhotos.put(7, R.drawable.img_home_default_8);
        defaultPhotos.put(8, R.drawable.img_home_default_9);
        defaultPhotos.put(9, R.drawable.img_home_default_10);
    }

    SparseIntArray getDefaultPhotos() {
        return defaultPhotos;
    }
}
