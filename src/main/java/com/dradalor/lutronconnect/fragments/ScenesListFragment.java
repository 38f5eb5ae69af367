package com.dradalor.lutronconnect.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.FavoriteAreaTreeActivity;
import com.dradalor.lutronconnect.common.AnalyticsHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.FavoriteHelper;
import com.dradalor.lutronconnect.common.FavoriteSceneUIControlAdapter;
import com.dradalor.lutronconnect.common.FavoriteShowOnOptionEnum;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.asynctask.LoadAreaFavoritesCountAsyncTask;
import com.dradalor.lutronconnect.common.favorite.FavoriteSelectionManager;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.listener.FragmentRefreshReceiver;
import com.dradalor.lutronconnect.model.FavoriteObject;
import com.dradalor.lutronconnect.widget.decorators.VerticalSpaceDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The scenes list for the home glance page.
 * <p>
 * Information about a scene controller is contained on layout
 */
public class ScenesListFragment extends BaseDradalorFragment implements FragmentRefreshReceiver {

    /**
     * The adapter for the grid layout
     */
    private FavoriteSceneUIControlAdapter mFavoriteSceneAdapter;

    /**
     * The list containing the favorite scene objects.
     */
    private final List<FavoriteObject> mFavoriteScenes = new ArrayList<>();;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Make the list rebuild every time the fragment becomes visible.
        FavoriteSelectionManager.getInstance().setButtonListDirty(true);

        // Inflate the view.
        View view = inflater.inflate(R.layout.scene_list_fragment, container, false);

        // Get the scene grid view.
        RecyclerView mFavoriteGrid = (RecyclerView) view.findViewById(R.id.device_grid);

        // Set the height of the grid view.
        ViewGroup.LayoutParams controlsGridParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Full width with wrap-content height, and nested scrolling off, lets the grid size to its
        // rows inside an enclosing scroll container.
        mFavoriteGrid.setLayoutParams(controlsGridParams);
        // The column count comes from a resource so it can vary by screen configuration.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.device_span_count));
        mFavoriteGrid.setLayoutManager(gridLayoutManager);
        mFavoriteGrid.setNestedScrollingEnabled(false);
        // Add the adapter to the grid.
        mFavoriteSceneAdapter = new FavoriteSceneUIControlAdapter(getContext(), mFavoriteScenes);
        mFavoriteGrid.setAdapter(mFavoriteSceneAdapter);
        mFavoriteGrid.addItemDecoration(new VerticalSpaceDecoration(getResources().getDimensionPixelOffset(R.dimen.large)));
        // Add the activity launch for the add scenes.
        TextView infoTextView = (TextView)view.findViewById(R.id.add_scenes);

        infoTextView.setText(GeneralHelper.concatenateString("+", " ", getString(R.string.voice_integration_info_add_remove_scenes)));
        infoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                startAddScenesActivity();
            }
        });
        return view;
    }

    // Get keypad buttons from FavoriteObject database for the selected system.
    private void getFavoriteScenes() {
        // A null result clears the cached list and notifies the adapter but leaves the dirty flag
        // set, so the next onResume retries.
        List<FavoriteObject> favoriteScenes = FavoriteObject.getFavoriteItems(ItemTypesEnum.TYPE_KEYPAD_BUTTONS, FavoriteShowOnOptionEnum.HOMEGLANCE);
        if (favoriteScenes != null) {
            // Clear and add all the new data.
            mFavoriteScenes.clear();
            mFavoriteScenes.addAll(favoriteScenes);
            try {
                // A ClassCastException here is only logged; the list is still shown and marked
                // clean.
                FavoriteHelper.setFavoritesDomainObject(getContext(), favoriteScenes, ItemTypesEnum.TYPE_KEYPAD_BUTTONS, true);
            } catch (ClassCastException e) {
                AppLog.e(e);
            }

            // Cleared only after a successful load so onResume skips redundant reloads.
            FavoriteSelectionManager.getInstance().setButtonListDirty(false);

            // The adapter is cleaned up before the refresh so it rebuilds its item state from the
            // new list.
            mFavoriteSceneAdapter.cleanup();
            // Notify the adapter of the data change for the grid.
            mFavoriteSceneAdapter.notifyDataSetChanged();

            AnalyticsHelper.getInstance().numberOfHomeglanceScenes(getContext(), mFavoriteScenes.size());
        }
        else
        {
            AppLog.d("Notifying null Device data set changed");
            mFavoriteScenes.clear();
            mFavoriteSceneAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (FavoriteSelectionManager.getInstance().isButtonListDirty()) {
            getFavoriteScenes();
        }
    }

    @Override
    public void setupHeader() {

    }

    /**
     * Launch the activity to add scenes to homeglance, once the counts of already selected
     * favorites per area have been loaded.
     */
    private void startAddScenesActivity()
    {
        final Context context = getActivity();

        if (context != null)
        {
            // The dialog stays up until the per-area counts load; both completion and cancellation
            // dismiss it.
            final ProgressDialog waitDialog = getProgressDialog(context, R.string.loading);
            waitDialog.show();
            new LoadAreaFavoritesCountAsyncTask(ItemTypesEnum.TYPE_KEYPAD_BUTTONS)
            {
                @Override
                protected void onPostExecute(HashMap<String, Integer> areaFavorites)
                {
                    super.onPostExecute(areaFavorites);
                    dismissDialogSafely(waitDialog);

                    Intent favoriteAreaTreeActivityIntent = new Intent(context, FavoriteAreaTreeActivity.class);
                    Bundle args = new Bundle();
                    args.putSerializable("favorite_item_type", ItemTypesEnum.TYPE_KEYPAD_BUTTONS);
                    // The counts map, keyed by area, tells the picker how many favourites each
                    // area already has.
                    args.putSerializable("favorites_already_selected", areaFavorites);
                    favoriteAreaTreeActivityIntent.putExtras(args);
                    // Request code 1 must match the check in onActivityResult; the result goes
                    // through the activity, which is assumed to forward it to this fragment.
                    Activity activity = getActivity();
                    if (activity != null)
                    {
                        activity.startActivityForResult(favoriteAreaTreeActivityIntent, 1);
                    }
                }

                @Override
                protected void onCancelled()
                {
                    super.onCancelled();
                    dismissDialogSafely(waitDialog);
                }
            }.execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the picker reloads the scenes; a cancelled pick keeps the current
        // list.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK){
                getFavoriteScenes();
            }
        }
    }

    @Override
    public void refresh() {
        // Refresh requests while hidden are ignored; onResume reloads later only if the list is
        // dirty.
        if (isVisible()) {
            getFavoriteScenes();
        }
    }
}
