/*
 * Holds the four views of one scene row, so callers can set the name, checkbox, info icon and
 * separator without looking them up again. The views are fixed at construction, and
 * setInfoListener attaches the geofence screen's info click listener to the info icon.
 */
package com.dradalor.lutronconnect.common.sceneselection;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalor.lutronconnect.activity.GeofenceSceneSelectionActivity;

public class SceneSelectionViewHolder {
    private final TextView mSceneName;
    private final ImageView mCheckbox;
    private final ImageView mSceneInfo;
    private final View mViewSeparator;

    /**
     * All four views are stored as given, and none is checked for null.
     */
    public SceneSelectionViewHolder(TextView sceneName, ImageView checkbox, ImageView sceneInfo, View viewSeparator) {
        mSceneName = sceneName;
        mCheckbox = checkbox;
        mSceneInfo = sceneInfo;
        mViewSeparator = viewSeparator;
    }

    public void setInfoListener(GeofenceSceneSelectionActivity.InfoIconClickListener listener) {
        mSceneInfo.setOnClickListener(listener);
    }

    public TextView getSceneName() {
        return mSceneName;
    }

    public ImageView getCheckbox() {
        return mCheckbox;
    }

    public ImageView getSceneInfo() {
        return mSceneInfo;
    }

    public View getViewSeparator() {
        return mViewSeparator;
    }
}
