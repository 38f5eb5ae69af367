/*
 * Shows FavoriteAreaTreeFragment for picking favorites, giving it the item type and
 * already-selected favorites from the intent extras. It opens as a popover on large tablets. The
 * fragment reports each change through onFavoriteUpdate, which keeps only the latest system id,
 * count and type. On back, those values go back as RESULT_OK data if any update arrived; otherwise
 * RESULT_CANCELED is set.
 */
package com.dradalor.lutronconnect.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.favorite.FavoriteUpdateListener;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.common.sceneselection.SceneSelectionIntentInterface;
import com.dradalor.lutronconnect.fragments.FavoriteAreaTreeFragment;
import com.dradalor.lutronconnect.manager.ThemeResourceProvider;

import java.util.HashMap;

/**
 * Hosts the area tree from which items are picked to add as favorites.
 */
public class FavoriteAreaTreeActivity extends BaseMenuActivity implements FavoriteUpdateListener, SceneSelectionIntentInterface {
    /**
     * Latest values from onFavoriteUpdate, returned on back; each update overwrites the previous
     * one.
     */
    private int mSystemId;
    private int mFavoriteCount;
    /**
     * Stays null until the first update, which is how onBackPressed tells whether anything
     * changed.
     */
    private ItemTypesEnum mFavoriteType = null;

    @Override
    protected void updateTheme() {
        setTheme(ThemeResourceProvider.getTranslucentTheme());
    }

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        if (shouldShowAsPopover()) {
            setupViewForTabletModalPopover();
        }

        Intent mRequestIntent = getIntent();
        if (mRequestIntent != null) {
            Bundle extras = getIntent().getExtras();
            // Without extras no fragment is added, and the container stays empty.
            if (extras != null) {
                ItemTypesEnum favoriteType = (ItemTypesEnum) extras.getSerializable("favorite_item_type");
                HashMap favoriteHashMap = (HashMap) extras.getSerializable("favorites_already_selected");
                replaceFragment(R.id.container, FavoriteAreaTreeFragment.newInstance(favoriteType, favoriteHashMap, 1));
            }
        }
    }

    @Override
    protected boolean shouldShowAsPopover() {
        return ConnectApplication.isLargeTablet();
    }

    @Override
    public Intent getSceneSelectionIntent() {
        // Scene selection started from the tree opens FavoriteSceneSelectionActivity.
        return new Intent(this, FavoriteSceneSelectionActivity.class);
    }

    @Override
    public void onFavoriteUpdate(int systemIdOfFavoriteParent, int favoriteCount, ItemTypesEnum itemType) {
        mSystemId = systemIdOfFavoriteParent;
        mFavoriteCount = favoriteCount;
        mFavoriteType = itemType;
    }

    @Override
    public void onBackPressed() {
        // Example: updates reporting counts 2 then 3 return only 3, with the last system id and
        // type.
        if (mFavoriteType != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("favorite_system_id", mSystemId);
            resultIntent.putExtra("favorite_updated_count", mFavoriteCount);
            resultIntent.putExtra("favorite_item_type", mFavoriteType);
            // The result has to be set before super.onBackPressed finishes the activity, or it
            // would not reach the caller.
            setResult(RESULT_OK, resultIntent);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    @Override
    public void activityResultHelper(int requestCode, int resultCode, Intent data) {

    }
}
