/*
 * Supplies the items of a home-screen collection widget that shows favorite scenes. The factory
 * loads the favorite list when it is constructed and again on every onDataSetChanged. It does this
 * only when the widget is enabled, a default system is loaded and the app is not in demo mode;
 * otherwise the list is null and the widget shows no items. getViewAt builds each item from the
 * list entry at that position. An item has a circular icon bitmap tinted by the scene's on state
 * and the user's theme, one or two lines of text, and a fill-in intent that carries the item
 * position. When an item cannot be built, getViewAt returns null and asks for a widget update.
 */
package com.dradalor.lutronconnect.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.FavoriteHelper;
import com.dradalor.lutronconnect.common.WidgetFavoriteHelper;
import com.dradalor.lutronconnect.common.enums.ThemeEnum;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.manager.AppNotificationManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.manager.ThemeResourceProvider;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.model.FavoriteObject;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.uicomponents.enums.ThemeAccentColorEnum;
import com.dradalor.uicomponents.utils.ViewUtils;

import java.util.List;

public class SceneWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each request creates a new factory, and its constructor already loads the favorite list.
        return new SceneRemoteViewsFactory(this.getApplicationContext());
    }


    class SceneRemoteViewsFactory implements RemoteViewsFactory {
        private final String TAG = SceneRemoteViewsFactory.class.getSimpleName();
        /**
         * Null means there are no items: getCount turns null into 0, and getViewAt skips a null or
         * empty list.
         */
        private List<FavoriteObject> mFavoriteSceneList;
        private final Context mContext;

        SceneRemoteViewsFactory(Context context) {
            mContext = context;
            ProcessorSystem processorSystem = null;
            try {
                // A system that is not loaded is logged, not rethrown. processorSystem stays null,
                // so the list is cleared below.
                processorSystem = SystemManager.getInstance().getDefaultSystem();
            } catch (SystemNotLoadedException e) {
                AppLog.e(TAG, "SceneRemoteViewsFactory - System not loaded", e);
            }

            // Same gate as in onDataSetChanged: the widget must be enabled, a system loaded and
            // demo mode off; any other case clears the list.
            if (isWidgetEnabled() && (processorSystem != null)) {
                if (!ApplicationModeHelper.isDemoMode()) {
                    updateFavoriteSceneList();
                } else {
                    mFavoriteSceneList = null;
                }
            } else {
                mFavoriteSceneList = null;
            }
        }

        @Override
        public void onCreate() {

        }

        private boolean isWidgetEnabled() {
            return WidgetFavoriteHelper.getInstance().isWidgetEnabled();
        }

        @Override
        public void onDataSetChanged() {
            // Repeats the constructor's checks, so each refresh the widget host requests reads the
            // favorites again.
            ProcessorSystem processorSystem = null;
            try {
                processorSystem = SystemManager.getInstance().getDefaultSystem();
            } catch (SystemNotLoadedException e) {
                AppLog.e(TAG, "onDataSetChanged - System not loaded", e);
            }

            if (isWidgetEnabled() && (processorSystem != null)) {
                if (!ApplicationModeHelper.isDemoMode()) {
                    updateFavoriteSceneList();
                } else {
                    mFavoriteSceneList = null;
                }
            } else {
                mFavoriteSceneList = null;
            }
        }

        private void updateFavoriteSceneList() {
            mFavoriteSceneList = WidgetFavoriteHelper.getInstance().getFavoriteItemList();
            // A null or empty cached list triggers a rebuild. If the rebuild throws
            // ObjectNotFoundException, the list stays null and the widget is force refreshed.
            if (CommonUtils.isNullOrEmpty(mFavoriteSceneList)) {
                try {
                    mFavoriteSceneList = WidgetFavoriteHelper.getInstance().rebuildFavoriteItemCache(SceneWidgetService.this);
                } catch (ObjectNotFoundException e) {
                    mFavoriteSceneList = null;
                    AppLog.e(TAG, "Unable to get favorite list for widget. Force refreshing widget", e);
                    AppNotificationManager.quickUpdateWidget(mContext, true);
                }
            }
        }

        @Override
        public void onDestroy() {

        }

        @Override
        public int getCount() {
            if (mFavoriteSceneList != null) {
                return mFavoriteSceneList.size();
            } else {
                return 0;
            }
        }

        @Override
        public RemoteViews getViewAt(int position) {
            AppLog.i(TAG, "getViewAt called with position " + position);
            FavoriteObject favObject = null;
            Device device = null;

            Button sceneButton = null;
            RemoteViews remoteView = null;

            // With no favorites, remoteView stays null and the method falls through to the error
            // path at the end.
            if (!CommonUtils.isNullOrEmpty(mFavoriteSceneList)) {
                remoteView = new RemoteViews(mContext.getPackageName(), R.layout.layout_scene_widget_grid_item);
                try {
                    // A position outside the list, or any other failure while reading it, sets
                    // remoteView to null instead of throwing.
                    favObject = mFavoriteSceneList.get(position);
                } catch (IndexOutOfBoundsException e) {
                    remoteView = null;
                    AppLog.e(TAG, "Scene index not in range - position : " + position +
                            " mFavoriteSceneList size : " + mFavoriteSceneList.size(), e);
                } catch (Exception e) {
                    remoteView = null;
                    AppLog.e(TAG, "Exception occurred while getting favorite object", e);
                }

                if ((remoteView != null) && (favObject != null)) {

                    if (favObject.getDomainObject() instanceof Button) {
                        sceneButton = (Button) favObject.getDomainObject();
                    }

                    device = new Device(null,null);
                    device.setIntegrationId(favObject.getDeviceIntegrationId());

                    // Full opacity by default; the icon is dimmed to 128 when the button's on
                    // state is unknown.
                    int alpha = 255;
                    // Favorites whose domain object is not a Button get no icon set, only their
                    // text.
                    if (sceneButton != null) {
                        int iconResId = FavoriteHelper.getIconResId(favObject.getIconName());
                        Drawable iconDrawable = ContextCompat.getDrawable(mContext, iconResId);

                        boolean isSceneOn;
                        // Example: null gives off with alpha 128; TRUE gives on with alpha 255;
                        // FALSE gives off with alpha 255.
                        if (sceneButton.isButtonOn() == null) {
                            isSceneOn = false;
                            alpha = 128;
                        } else if (sceneButton.isButtonOn()) {
                            isSceneOn = true;
                        } else {
                            isSceneOn = false;
                        }

                        Drawable backgroundDrawable = ViewUtils.getCircleBackground(mContext, isSceneOn);
                        ThemeAccentColorEnum colorEnum = ThemeResourceProvider.getIconColor();

                        int inactiveColorResId;
                        ThemeEnum theme = ThemeResourceProvider.getUserTheme();
                        // Only the inactive tint depends on the theme: BlackTheme uses the
                        // dark-background color and any other theme the light one. The active tint
                        // always comes from the accent color.
                        if (theme == ThemeEnum.BlackTheme)
                            inactiveColorResId = R.color.inactive_icon_on_dark_background_color;
                        else
                            inactiveColorResId = R.color.inactive_icon_on_light_background_color;

                        int activeColorResId = colorEnum.getColor();

                        int colorResId = isSceneOn ? activeColorResId : inactiveColorResId;

                        backgroundDrawable = ViewUtils.multiplyWithColor(backgroundDrawable, ContextCompat.getColor(mContext, colorResId));
                        iconDrawable = ViewUtils.setDrawableActive(mContext, iconDrawable, isSceneOn);

                        // The background circle is layer 0 so the icon is drawn on top. The layers
                        // are flattened to a bitmap because RemoteViews takes a bitmap here, not a
                        // Drawable.
                        Drawable[] layersDrawables = new Drawable[2];
                        layersDrawables[0] = backgroundDrawable;
                        layersDrawables[1] = iconDrawable;
                        LayerDrawable drawable = new LayerDrawable(layersDrawables);
                        Bitmap bitmap = ViewUtils.convertDrawableToBitmap(drawable);
                        remoteView.setImageViewBitmap(R.id.btn_scene_widget_icon, bitmap);
                        // The dimming is applied by calling setImageAlpha on the remote ImageView.
                        remoteView.setInt(R.id.btn_scene_widget_icon, "setImageAlpha", alpha);
                    }

                    // Duplicate favorites show their area name as the title and the scene name as
                    // the subtitle; other favorites show the scene name with an empty subtitle.
                    if (favObject.isDuplicate()) {
                        remoteView.setTextViewText(R.id.tv_widget_item_title, favObject.getAreaName());
                        remoteView.setTextViewText(R.id.tv_widget_item_subtitle, favObject.getName(SceneWidgetService.this));
                    } else {
                        remoteView.setTextViewText(R.id.tv_widget_item_title, favObject.getName(SceneWidgetService.this));
                        remoteView.setTextViewText(R.id.tv_widget_item_subtitle, "");
                    }

                    // The fill-in carries only the item position, under "scene_position". It is
                    // set on the icon, title and subtitle, so a tap on any of them sends the same
                    // position.
                    Bundle extras = new Bundle();
                    extras.putInt("scene_position", position);
                    Intent fillInIntent = new Intent();
                    fillInIntent.putExtras(extras);
                    remoteView.setOnClickFillInIntent(R.id.btn_scene_widget_icon, fillInIntent);
                    remoteView.setOnClickFillInIntent(R.id.tv_widget_item_title, fillInIntent);
                    remoteView.setOnClickFillInIntent(R.id.tv_widget_item_subtitle, fillInIntent);

                    //Analytics
                    DradalorAnalytics.addAttributeValues("name", favObject.getName(SceneWidgetService.this));
                    DradalorAnalytics.tagEventWithOptions("Scene Pressed");
                }
            }

            // Covers an empty list, a bad position and a failed read, and asks for a widget update
            // through updateWidgetIfNeeded.
            if (remoteView == null) {
                AppLog.e(TAG, "Some error occurred while initializing remote view. Returning null remote view and refreshing widget");
                AppNotificationManager.updateWidgetIfNeeded(mContext);
            }

            return remoteView;

        }

        @Override
        public RemoteViews getLoadingView() {
            // Can be null to use default loading view
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, and hasStableIds returns true, so the host treats the same
            // position as the same item across refreshes.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
