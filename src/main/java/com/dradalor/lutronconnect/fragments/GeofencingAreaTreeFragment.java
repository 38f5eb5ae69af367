/*
 * Variant of the area tree used for scene selection. It always shows the favourite scenes title,
 * hides the toolbar, leaves favourite count labels unchanged and passes results for request code 6
 * back to the host activity. Arguments use the same keys and layout as the favourites tree, and
 * rows are built by GeofencingAreaTreeViewHolder from the stored type and count map.
 */
package com.dradalor.lutronconnect.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.adapter.TreeViewHolder.BaseAreaTreeRowHolder;
import com.dradalor.lutronconnect.common.adapter.TreeViewHolder.GeofencingAreaTreeViewHolder;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.common.sceneselection.SceneSelectionIntentInterface;
import com.dradalor.lutronconnect.manager.SystemManager;

import java.util.HashMap;

public class GeofencingAreaTreeFragment extends BaseAreaTreeFragment {
    private static final String SYSTEM_ID_KEY = "keySystemId";
    private static final String AREA_FAVORITES = "keyAreaFavorites";
    private static final String ACTIVITY_FOR_RESULT_CODE = "activity_for_result_code";

    protected BaseAreaTreeRowHolder getAreaTreeHolder(){
        return new GeofencingAreaTreeViewHolder(mContext, mItemType, mFavoriteCountByArea);
    }

    /**
     * Arguments are packed exactly as in the favourites tree, with the system ID taken from the
     * default system at creation time.
     */
    public static GeofencingAreaTreeFragment newInstance(ItemTypesEnum type, HashMap<String, Integer> areaFavorites, int activityForResultCode){
        GeofencingAreaTreeFragment geofencingAreaTreeFragment = new GeofencingAreaTreeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(SYSTEM_ID_KEY, SystemManager.getInstance().getDefaultSystemId());
        bundle.putSerializable("selected_item_type", type);
        bundle.putSerializable(AREA_FAVORITES, areaFavorites);
        bundle.putInt(ACTIVITY_FOR_RESULT_CODE, activityForResultCode);
        geofencingAreaTreeFragment.setArguments(bundle);
        return geofencingAreaTreeFragment;
    }

    protected void getValuesFromArgument(Bundle bundle) {
        this.mSystemId = bundle.getInt(SYSTEM_ID_KEY, 0);
        this.mItemType = (ItemTypesEnum) bundle.getSerializable("selected_item_type");
        this.mFavoriteCountByArea = (HashMap<String, Integer>) bundle.getSerializable(AREA_FAVORITES);
        this.mActivityForResultCode = bundle.getInt(ACTIVITY_FOR_RESULT_CODE);
    }

    @Override
    public void setupHeader() {
        // The title ignores mItemType and is always the scenes title.
        setScreenTitle(this.getString(R.string.favorite_scenes));
    }

    @Override
    protected void configureToolbar(View view, boolean show) {
        // Instead of configuring the toolbar, this override only hides it, and does nothing when
        // the layout has no toolbar view.
        View myView = view.findViewById(R.id.toolbar);
        if (myView != null) {
            myView.setVisibility(View.GONE);
        }
    }

    /**
     * Counts are never refreshed here, so the base class calling this hook has no visible effect.
     */
    protected void updateFavoriteCountLabel(String areaUUID) {
        // No-op : Nothing to do here
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful request code 6 is forwarded, and only when the host implements
        // SceneSelectionIntentInterface; other results stop after the base class handling.
        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            // Forward the result to the hosting activity.
            if (getActivity() instanceof SceneSelectionIntentInterface) {
                ((SceneSelectionIntentInterface)getActivity()).activityResultHelper(requestCode, resultCode, data);
            }
        }
    }
}
