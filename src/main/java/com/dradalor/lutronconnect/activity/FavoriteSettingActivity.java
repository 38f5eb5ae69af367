/*
 * Hosts SystemFavoriteFragment and answers its callbacks: it gives the intent that opens
 * FavoriteSceneSelectionActivity, opens FavoriteSummaryActivity when the summary row is clicked,
 * and handles the screen title and back navigation for the fragment.
 */
package com.dradalor.lutronconnect.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.sceneselection.SceneSelectionIntentInterface;
import com.dradalor.lutronconnect.fragments.favorite.SystemFavoriteFragment;

/**
 * Main Activity class Is responsible for calling SystemFavoriteFragment and
 * handling the FavoriteSceneSelectionActivity.
 */

public class FavoriteSettingActivity extends BaseMenuActivity implements SceneSelectionIntentInterface, SystemFavoriteFragment.IFavoriteSummaryItemClickedListener {

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_favorite_container);

        // The fragment is added only on a fresh start. After the activity is recreated, the
        // fragment manager restores the existing fragment, so adding it again would create a
        // duplicate.
        if (savedInstanceState == null) {
            goToSystemFavoriteFragment();
        }
    }

    /**
     * Initiate {@link SystemFavoriteFragment}
     */
    private void goToSystemFavoriteFragment() {
        SystemFavoriteFragment fragment = new SystemFavoriteFragment();
        // The fragment is tagged "system_favorite_tag" so it can be found later by that tag.
        getSupportFragmentManager().beginTransaction().
                replace(R.id.view_container, fragment, "system_favorite_tag")
                .commit();
    }

    @Override
    public Intent getSceneSelectionIntent() {
        return new Intent(this, FavoriteSceneSelectionActivity.class);
    }


    @Override
    public void onFavoriteSummaryItemClicked() {
        Intent intent = new Intent(this, FavoriteSummaryActivity.class);
        startActivity(intent);
    }

    /**
     * Scene selection results are not handled here.
     */
    @Override
    public void activityResultHelper(int requestCode, int resultCode, Intent data) {
        //No-op
    }

    @Override
    public void setTitle(String title) {
        setScreenTitle(title);
    }

    @Override
    public void goBack() {
        navigateUp();
    }
}
