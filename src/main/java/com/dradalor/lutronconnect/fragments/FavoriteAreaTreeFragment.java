/*
 * Shows the area tree of the default system with a favourites count per area, for either devices
 * or scenes. newInstance stores the system ID, item type, count map and request code as arguments,
 * and getValuesFromArgument reads them back into the base class fields that getAreaTreeHolder
 * passes to each row holder. When a child activity returns an area's new count, the map entry is
 * replaced, the selected row is refreshed and the sum over all areas goes to the host activity.
 * onAttach obtains that host as a FavoriteUpdateListener.
 */
package com.dradalor.lutronconnect.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.adapter.TreeViewHolder.BaseAreaTreeRowHolder;
import com.dradalor.lutronconnect.common.adapter.TreeViewHolder.FavoriteAreaTreeViewHolder;
import com.dradalor.lutronconnect.common.favorite.FavoriteUpdateListener;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.manager.SystemManager;

import java.util.HashMap;

public class FavoriteAreaTreeFragment extends BaseAreaTreeFragment {
    /**
     * Argument keys shared between newInstance and getValuesFromArgument; the item type key is a
     * literal in both places and must match.
     */
    private static final String SYSTEM_ID_KEY = "keySystemId";
    private static final String AREA_FAVORITES = "keyAreaFavorites";
    private static final String ACTIVITY_FOR_RESULT_CODE = "activity_for_result_code";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getFavoriteUpdateListener(context);
    }

    /**
     * If the host does not implement FavoriteUpdateListener, the failure is only logged and the
     * listener field is not assigned.
     */
    private void getFavoriteUpdateListener(Context context) {
        try {
            mFavoriteUpdateListener = (FavoriteUpdateListener) context;
        } catch (ClassCastException e) {
            AppLog.e("Parent Activity must implement FavoriteUpdateListener " + e);
        }
    }

    protected BaseAreaTreeRowHolder getAreaTreeHolder(){
        return new FavoriteAreaTreeViewHolder(mContext, mItemType, mFavoriteCountByArea);
    }

    /**
     * The system ID is taken from SystemManager's default system when the fragment is created, not
     * passed in by the caller.
     */
    public static FavoriteAreaTreeFragment newInstance(ItemTypesEnum type, HashMap<String, Integer> areaFavorites, int activityForResultCode){
        FavoriteAreaTreeFragment favoriteAreaTreeFragment = new FavoriteAreaTreeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(SYSTEM_ID_KEY, SystemManager.getInstance().getDefaultSystemId());
        bundle.putSerializable("selected_item_type", type);
        bundle.putSerializable(AREA_FAVORITES, areaFavorites);
        bundle.putInt(ACTIVITY_FOR_RESULT_CODE, activityForResultCode);
        favoriteAreaTreeFragment.setArguments(bundle);
        return favoriteAreaTreeFragment;
    }

    protected void getValuesFromArgument(Bundle bundle){
        // A missing system ID falls back to 0.
        this.mSystemId = bundle.getInt(SYSTEM_ID_KEY, 0);
        this.mItemType = (ItemTypesEnum) bundle.getSerializable("selected_item_type");
        this.mFavoriteCountByArea = (HashMap<String, Integer>) bundle.getSerializable(AREA_FAVORITES);
        this.mActivityForResultCode = bundle.getInt(ACTIVITY_FOR_RESULT_CODE);
    }

    public void setupHeader() {
        setScreenTitle(getHeaderTitle());
    }

    private String getHeaderTitle() {
        // Any type other than TYPE_DEVICES, including a null type, gets the scenes title.
        if (this.mItemType == ItemTypesEnum.TYPE_DEVICES) {
            return this.getString(R.string.favorite_devices);
        } else {
            return this.getString(R.string.favorite_scenes);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveTreeViewState(outState);
    }

    @Override
    public void onDestroyView() {
        // The tree state is captured into a fresh bundle and handed to setCurrentFragmentState
        // before the base class tears the view down.
        Bundle outState = new Bundle();
        saveTreeViewState(outState);
        setCurrentFragmentState(outState);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and both extras present updates anything; otherwise
        // the result is ignored. The label is refreshed only while a tree node is selected.
        if(requestCode == 1
                && resultCode == Activity.RESULT_OK
                && data.hasExtra("selected_area_uuid") && data.hasExtra("favorite_count_area")) {
            String areaUUID = data.getStringExtra("selected_area_uuid");
            int favoriteCount = data.getIntExtra("favorite_count_area", 0);
            // put replaces any earlier count for the same area, so each area contributes only its
            // latest value.
            mFavoriteCountByArea.put(areaUUID, favoriteCount);
            // Update the favorite count for the given area on the view
            if (this.getSelectedNode() != null) {
                updateFavoriteCountLabel(areaUUID);
            }
        }
    }

    /**
     * Sums every area's count, not only the changed one. For example, with counts A=2 and B=3
     * after the update, the listener receives 5 for this system and item type.
     */
    @Override
    protected void updateFavoriteCountLabel(String areaUUID){
        ((BaseAreaTreeRowHolder) this.getSelectedNode().getViewHolder()).showFavoriteCount(areaUUID);
        // Calculate total favorite count
        int totalFavoriteCount = 0;
        for(int count:mFavoriteCountByArea.values()){
            totalFavoriteCount = totalFavoriteCount + count;
        }
        // Call favorite update listener
        mFavoriteUpdateListener.onFavoriteUpdate(mSystemId, totalFavoriteCount, mItemType);
    }
}
