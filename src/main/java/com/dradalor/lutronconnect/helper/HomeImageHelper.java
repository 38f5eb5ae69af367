package com.dradalor.lutronconnect.helper;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.uicomponents.utils.ViewUtils;

public class HomeImageHelper {

    private HomeImageHelper() {

    }

    /**
     * Returns the height of the image used to set the background image.
     * For a vertical status view or on tablets this is the display height; otherwise it is
     * the combined height of the status bar, action bar and the home status views.
     * @param activity activity
     * @param statusViewVertical whether the home status view is laid out vertically
     */
    public static int getImageHeightForCropping(final Activity activity, final boolean statusViewVertical) {
        if (statusViewVertical || ConnectApplication.isTablet()) {
            return activity.getResources().getDisplayMetrics().heightPixels;
        } else {
            // Adds one half of the home tab height to the status bar, action bar, margins, status
            // container and divider heights. The float sum is truncated to an int.
            return (int) (ViewUtils.getStatusBarHeight(activity)
                    + ViewUtils.getActionBarHeight(activity)
                    + activity.getResources().getDimension(R.dimen.large)
                    + activity.getResources().getDimension(R.dimen.home_status_container_height)
                    + activity.getResources().getDimension(R.dimen.large)
                    + activity.getResources().getDimension(R.dimen.large)
                    + activity.getResources().getDimension(R.dimen.view_divider_height)
                    + activity.getResources().getDimension(R.dimen.home_tab_height) / 2.f);
        }
    }

    /**
     * Reads the metrics of the window's default display each time it is called.
     */
    public static int getImageWidthForCropping(final Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.widthPixels;
    }
}
