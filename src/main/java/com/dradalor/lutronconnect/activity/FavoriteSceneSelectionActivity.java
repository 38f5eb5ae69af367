/*
 * Lets the user pick which of an area's keypad buttons (scenes) or devices are favorites, shown as
 * a modal popover on large tablets. On create it reads the item type and area UUID from the intent
 * and loads the Area. It then loads that area's existing favorites in the background into the
 * FavoriteSelectionManager singleton, and only after that builds the list adapter that matches the
 * item type. Each mark, unmark, icon or show-on change from the adapter's listener runs a
 * FavoriteItemHandlerAsyncTask, refreshes the list and marks the screen dirty. On back, a dirty
 * screen returns the area's favorite count to the caller and refreshes the widget favorite cache.
 */
package com.dradalor.lutronconnect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AnalyticsHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.FavoriteHelper;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.WidgetFavoriteHelper;
import com.dradalor.lutronconnect.common.asynctask.FavoriteItemHandlerAsyncTask;
import com.dradalor.lutronconnect.common.asynctask.LoadSystemFavoritesAsyncTask;
import com.dradalor.lutronconnect.common.favorite.FavoriteIconSelectListener;
import com.dradalor.lutronconnect.common.favorite.FavoriteSelectionDeviceGroupAdapter;
import com.dradalor.lutronconnect.common.favorite.FavoriteSelectionGroupBaseAdapter;
import com.dradalor.lutronconnect.common.favorite.FavoriteSelectionManager;
import com.dradalor.lutronconnect.common.favorite.FavoriteSelectionOutputAdapter;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.manager.AppNotificationManager;
import com.dradalor.lutronconnect.manager.ThemeResourceProvider;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.model.FavoriteObject;
import com.dradalor.lutronconnect.model.LightZone;
import com.dradalor.lutronconnect.model.DradalorDOList;
import com.dradalor.lutronconnect.model.ShadeCategoryObject;
import com.dradalor.lutronconnect.model.Zone;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity for selecting Scenes/Buttons and Devices of an area to add to Favorite,
 * This is Launched as a modal popover on large tablets.
 */

public class FavoriteSceneSelectionActivity extends BaseMenuActivity {

    private static final String TAG = "FavoriteSceneSelectionActivity";

    /**
     * Set to this in onCreateOverridden and used for adapters, dialogs and favorite name lookups.
     */
    private Context mContext;

    /**
     * Comes from the "selected_area_uuid" extra and stays null when the intent has no
     * "selected_item_type" extra.
     */
    private String mAreaUUID;

    /**
     * Picks the adapter in getItemAdapter and filters the favorites that
     * LoadSystemFavoritesAsyncTask loads.
     */
    private ItemTypesEnum mFavoriteTypeEnum;

    private Area mArea;

    /**
     * Set by every call to manageFavoriteItem and never cleared, even when the database task
     * fails; onBackPressed reads it to decide whether to return a result and refresh widgets.
     */
    private boolean mIsDirty;

    /**
     * Stays null until the favorites load finishes, or for good when the area is missing or the
     * type is unhandled, so every use is null-checked.
     */
    private FavoriteSelectionGroupBaseAdapter mFavoriteGroupAdapter;

    @Override
    protected boolean shouldShowAsPopover() {
        // Checked both in onCreateOverridden and on rotation, so the popover layout is applied
        // only on large tablets.
        return ConnectApplication.isLargeTablet();
    }

    @Override
    protected void updateTheme() {
        // Uses the translucent theme; on popovers onCreateOverridden also makes the root view
        // transparent.
        setTheme(ThemeResourceProvider.getTranslucentTheme());

    }

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);

        setContentView(R.layout.layout_button_selection_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mContext = this;


        // Must run before Area.load, because it sets the UUID and item type that the load and the
        // adapter choice depend on.
        getValuesFromIntent();

        mArea = Area.load(mAreaUUID);

        // Without an area nothing is loaded and no adapter is set, so the list stays empty.
        if (mArea != null) {
            // Runs asynchronously; the list is built in its onPostExecute, not here.
            loadFavoritesIfExist();

            setScreenTitle(mArea.getName());
            if (shouldShowAsPopover()) {
                View rootView = findViewById(R.id.button_selection_root_view);
                View modalContainer = findViewById(R.id.button_selection_inner_view);
                setupViewForTabletModalPopover(rootView, modalContainer);
                rootView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
            }

        } else {
            AppLog.e(TAG, "No area found for uuid=" + mAreaUUID);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (shouldShowAsPopover()) {
            //handle rotation
            View rootView = findViewById(R.id.button_selection_root_view);
            View modalContainer = findViewById(R.id.button_selection_inner_view);
            // Running in onConfigurationChanged means the activity stays alive for this change, so
            // the popover layout has to be redone by hand after rotation.
            setupViewForTabletModalPopover(rootView, modalContainer);
        }
    }

    /**
     * Check for previously added favorites if any and load them.
     */
    private void loadFavoritesIfExist() {
        // The dialog stays up until the background load posts its result.
        showProgressDialog(getString(R.string.loading));

        new LoadSystemFavoritesAsyncTask(mAreaUUID, mFavoriteTypeEnum) {
            @Override
            protected void onPostExecute(Map<String, FavoriteObject> favoriteObjectMap) {
                super.onPostExecute(favoriteObjectMap);
                hideProgressDialog();

                // The manager is filled before populateListView builds the adapter.
                // setResultForPreviousScreen later reads its favorite count.
                FavoriteSelectionManager.getInstance().addFavorites(favoriteObjectMap); //Add to Favorite items list

                populateListView();
            }
        }.execute();
    }


    private void populateListView() {
        ListView listView = (ListView) findViewById(R.id.button_selection_list);
        // Kept in a field so refreshAdapter and onBackPressed can reach it.
        mFavoriteGroupAdapter = getItemAdapter();
        listView.setAdapter(mFavoriteGroupAdapter);
    }

    /**
     * Provides Appropriate adapter depending upon the Type to be displayed
     * in expandable listview.
     *
     * @return appropriate adapter for data to be displayed inside FavoriteListView
     */
    private FavoriteSelectionGroupBaseAdapter getItemAdapter() {
        FavoriteSelectionGroupBaseAdapter adapter;
        // Keypad buttons are grouped by device and devices are grouped by zone category. Any other
        // type logs an error and returns null, so the ListView gets no adapter.
        switch (mFavoriteTypeEnum) {
            case TYPE_KEYPAD_BUTTONS:
                adapter = new FavoriteSelectionDeviceGroupAdapter(mContext, FavoriteHelper.getFavoriteEligibleDeviceGroups(mArea), mFavoriteIconSelectListener);
                break;
            case TYPE_DEVICES:
                final Map<DradalorConstant.ZoneCategory, List<? extends Zone>> systemFavoriteOutputObjectsList = getZoneList();
                adapter = new FavoriteSelectionOutputAdapter(mContext, systemFavoriteOutputObjectsList, mFavoriteIconSelectListener);
                break;
            default:
                AppLog.e(TAG, "Default" + " -" + "getItemAdapter : Not handling this value - " + mFavoriteTypeEnum.name());
                adapter = null;
                break;
        }
        return adapter;
    }


    /**
     * Convert zones and Shade Categories into Display List Order [Lights, Shades,Others]
     *
     * @return ZoneCategory as the primary key and Zone List as the data.
     */
    private Map<DradalorConstant.ZoneCategory, List<? extends Zone>> getZoneList() {
        // Builds an insertion-ordered LinkedHashMap so categories show as Lights, Shades, Others,
        // and empty categories are left out. For example, an area with two lights, no shades and
        // one fan gives {LIGHTS: 2 lights, OTHERS: 1 fan}.
        DradalorDOList<ShadeCategoryObject> allShadeCategoryObjects = mArea.getAllShadeCategoryObjects();
        // Fans are added before the other miscellaneous zones, so fans are listed first under
        // Others.
        DradalorDOList<Zone> miscZonesList = new DradalorDOList<>();
        miscZonesList.addAll(mArea.getAllFans());
        miscZonesList.addAll(mArea.getAllMiscZones());
        List<LightZone> allLights = mArea.getAllLights();

        Map<DradalorConstant.ZoneCategory, List<? extends Zone>> outputZoneMap = new LinkedHashMap<>();
        //Lights
        if (allLights != null && allLights.size() > 0) {
            outputZoneMap.put(DradalorConstant.ZoneCategory.LIGHTS, allLights);
        }
        //Shades
        if (allShadeCategoryObjects != null && allShadeCategoryObjects.size() > 0) {
            outputZoneMap.put(DradalorConstant.ZoneCategory.SHADES, allShadeCategoryObjects);
        }
        //Others
        if (miscZonesList.size() > 0) {
            outputZoneMap.put(DradalorConstant.ZoneCategory.OTHERS, miscZonesList);
        }
        return outputZoneMap;

    }

    /**
     * Passed to whichever adapter getItemAdapter builds. Each favorite change is routed to
     * manageFavoriteItem with the matching option.
     */
    private final FavoriteIconSelectListener mFavoriteIconSelectListener = new FavoriteIconSelectListener() {
        @Override
        public void onMarkedFavorite(FavoriteObject favoriteItem) {
            ItemTypesEnum favoriteItemType = favoriteItem.getFavoriteItemType();
            // Analytics are tagged only when the name, icon and type are all non-null. The
            // favorite is still saved when any of them is missing.
            if (favoriteItem.getName(mContext) != null && favoriteItem.getIconName() != null && favoriteItemType != null) {
                DradalorAnalytics.addAttributeValues("name", favoriteItem.getName(mContext));
                DradalorAnalytics.addAttributeValues("icon name", favoriteItem.getIconName());
                switch (favoriteItemType) {
                    case TYPE_KEYPAD_BUTTONS:
                        DradalorAnalytics.tagEventWithOptions("Scene Added");
                        break;
                    case TYPE_DEVICES:
                        DradalorAnalytics.tagEventWithOptions("Device Added");
                        break;
                    default:
                        AppLog.d(TAG, "Default" + " -" + "onMarkedFavorite : Not handling this value - " + favoriteItemType.name());
                        break;
                }
            }
            //updated markedFavorite items.
            AppLog.i(TAG, "Favorite Added: " + favoriteItem.getUUID());
            // The favorite is stamped with this screen's area before the ADD task stores it.
            favoriteItem.setAreaUUID(mAreaUUID); //Update with selected area.
            manageFavoriteItem(favoriteItem, FavoriteItemHandlerAsyncTask.FavoriteSelectedOption.ADD);
        }

        @Override
        public void onUnMarkedFavorite(FavoriteObject favoriteItem) {
            //updated un-markedFavorite items.
            AppLog.i(TAG, "Favorite Deleted: " + favoriteItem.getUUID());
            manageFavoriteItem(favoriteItem, FavoriteItemHandlerAsyncTask.FavoriteSelectedOption.DELETE);
        }

        @Override
        public void onIconUpdated(FavoriteObject favoriteItem) {
            // The icon change is saved whether or not an icon name is present; only the analytics
            // event needs it.
            if (favoriteItem.getIconName() != null) {
                DradalorAnalytics.addAttributeValues("new icon", favoriteItem.getIconName());
                DradalorAnalytics.tagEventWithOptions("Scene Icon Changed");
            }
            //Handle Swap Icon
            AppLog.i(TAG, "Favorite Icon updated: " + favoriteItem.getUUID());
            manageFavoriteItem(favoriteItem, FavoriteItemHandlerAsyncTask.FavoriteSelectedOption.UPDATE_ICON);
        }

        @Override
        public void onShowOnOptionUpdated(FavoriteObject favoriteItem) {
            //Handle showOn option
            AppLog.i(TAG, "Favorite show on updated: " + favoriteItem.getUUID());
            manageFavoriteItem(favoriteItem, FavoriteItemHandlerAsyncTask.FavoriteSelectedOption.UPDATE_SHOWON);
        }

        @Override
        public void onWidgetLimitExceed() {
            AnalyticsHelper.getInstance().widgetLimitExceed(FavoriteSceneSelectionActivity.this);
            // Only shows a dialog; nothing is saved when the widget limit is reached.
            GUIHelper.makeGenericDialogWindow(mContext, getString(R.string.widget_limit_exceed_help_text));
        }

        @Override
        public void onFavoriteNotSupportedForWidget(int stringResIdForErrorMessage) {
            GUIHelper.makeGenericDialogWindow(mContext, getString(stringResIdForErrorMessage));
        }
    };

    private void getValuesFromIntent() {



        Intent intent = getIntent();
        // The area UUID is read only when the type extra is present, so both fields are null
        // otherwise.
        if (intent != null && intent.hasExtra("selected_item_type")) {
            mFavoriteTypeEnum = (ItemTypesEnum) intent.getSerializableExtra("selected_item_type");
            mAreaUUID = intent.getStringExtra("selected_area_uuid");
        }
    }

    private void manageFavoriteItem(final FavoriteObject favoriteItem, final FavoriteItemHandlerAsyncTask.FavoriteSelectedOption selectedOption) {
        // The flag is set before the task runs, so a failed transaction still counts as a change
        // when the screen closes.
        mIsDirty = true;
        new FavoriteItemHandlerAsyncTask(favoriteItem, selectedOption) {
            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);
                if (!isSuccess) {
                    AppLog.d("DB Transaction is unsuccessful");
                }
                // The list is refreshed after failure as well as success.
                refreshAdapter();
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {

        if (mFavoriteGroupAdapter != null) {
            // Any expanded row is collapsed before the screen closes.
            mFavoriteGroupAdapter.collapseExpandedView();
        }

        if (mIsDirty) {
            // The result has to be set before super.onBackPressed finishes the activity, or the
            // caller would not receive it.
            setResultForPreviousScreen();
            try {
                // A missing object only logs the error; the widget update below still runs.
                WidgetFavoriteHelper.getInstance().rebuildFavoriteItemCache(mContext);
            } catch (ObjectNotFoundException e) {
                AppLog.e(e);
            }
            AppNotificationManager.updateWidgetIfNeeded(mContext);
        }
        super.onBackPressed();
    }

    private void refreshAdapter() {
        if (mFavoriteGroupAdapter != null) {
            mFavoriteGroupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the area and its favorite count to the calling screen.
     */
    private void setResultForPreviousScreen() {
        // The count comes from the shared FavoriteSelectionManager, which was filled when the
        // favorites loaded.
        int favoriteCount = FavoriteSelectionManager.getInstance().getNumberOfFavorites();
        Intent intent = new Intent();
        intent.putExtra("selected_area_uuid", mAreaUUID);
        intent.putExtra("favorite_count_area", favoriteCount);
        setResult(Activity.RESULT_OK, intent);
    }
}
