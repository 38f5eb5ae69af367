/*
 * Shows FavoriteSummaryOptionFragment first. Picking an option replaces it with a
 * SummaryHomeGlanceFragment for that show-on option, and the activity also handles title and back
 * navigation for its fragments.
 */
package com.dradalor.lutronconnect.activity;

import android.os.Bundle;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.FavoriteShowOnOptionEnum;
import com.dradalor.lutronconnect.fragments.favorite.BaseFavoriteSummaryFragment;
import com.dradalor.lutronconnect.fragments.favorite.FavoriteSummaryOptionFragment;
import com.dradalor.lutronconnect.fragments.favorite.SummaryHomeGlanceFragment;

public class FavoriteSummaryActivity extends BaseMenuActivity implements FavoriteSummaryOptionFragment.IFavoriteSummaryOptionItemClickedListener {

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_favorite_container);

        // The options fragment is added only on a fresh start, because the fragment manager
        // restores it after the activity is recreated.
        if (savedInstanceState == null) {
            goToFavoriteSummaryOption();
        }
    }

    /**
     * Call {@link FavoriteSummaryOptionFragment}
     */
    private void goToFavoriteSummaryOption() {
        FavoriteSummaryOptionFragment fragment = new FavoriteSummaryOptionFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.view_container, fragment).commit();
    }


    @Override
    public void onFavoriteSummaryOptionClicked(FavoriteShowOnOptionEnum favoriteShowOnOptionEnum) {
        BaseFavoriteSummaryFragment favoriteSummaryFragment = SummaryHomeGlanceFragment.newInstance(favoriteShowOnOptionEnum);
        // The replacement goes on the back stack, so pressing back returns to the options list
        // instead of closing the activity.
        getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.view_container, favoriteSummaryFragment).commit();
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
