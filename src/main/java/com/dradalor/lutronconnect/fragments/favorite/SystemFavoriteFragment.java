/*
 * Shows the default processor system as a one-row list with favorite summaries for keypad buttons
 * and devices, and routes taps on those rows to an area-tree editor. On first view creation an
 * async count task runs; its completion builds a per-system SparseArray of SystemFavorite data and
 * installs the adapter on the cached view. Tapping a scenes or devices row passes through the
 * adapter's click listener to onFavoriteItemSelected, which loads area counts in the background
 * and then starts FavoriteAreaTreeActivity for a result. That result comes back through
 * onActivityResult, which refreshes the matching summary string in the adapter and marks the
 * shared FavoriteSelectionManager list dirty. Both async tasks are cancelled on detach.
 */
package com.dradalor.lutronconnect.fragments.favorite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.FavoriteAreaTreeActivity;
import com.dradalor.lutronconnect.common.AnalyticsHelper;
import com.dradalor.lutronconnect.common.AndroidGeneralHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.DebounceDetector;
import com.dradalor.lutronconnect.common.FavoriteShowOnOptionEnum;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.asynctask.LoadAreaFavoritesCountAsyncTask;
import com.dradalor.lutronconnect.common.asynctask.LoadFavoritesCountAsyncTask;
import com.dradalor.lutronconnect.common.favorite.FavoriteSelectionManager;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.helper.FavoritesHelper;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.lutronconnect.listener.SystemFavoriteItemClickListener;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.model.SystemFavorite;
import com.dradalor.lutronconnect.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment that lists the default system's favorite summaries and acts as the adapter's
 * SystemFavoriteItemClickListener, so row taps come back to this instance.
 */
public class SystemFavoriteFragment extends BaseDradalorFragment implements SystemFavoriteItemClickListener {

    private static final String LOGGER_TAG = SystemFavoriteFragment.class.getSimpleName();

    /**
     * Held only so onDetach can cancel the count load; each call to loadFavorites replaces it.
     */
    private LoadFavoritesCountAsyncTask mLoadFavoritesCountTask;
    private LoadAreaFavoritesCountAsyncTask mLoadAreaFavorites;
    /**
     * Null until the count task finishes and again after onDetach; updateSystemFavoriteCount
     * dereferences it, so it must only run between those points.
     */
    private SystemFavoriteListAdapter mSystemFavoriteAdapter;
    /**
     * Inflated view kept across onCreateView calls so the list and its load happen once per
     * fragment instance, not on each view re-creation.
     */
    private View mView = null;

    /**
     * Host activity, cast in onAttach; it supplies the header title and receives summary-row
     * clicks through the adapter.
     */
    private IFavoriteSummaryItemClickedListener mListener;


    public SystemFavoriteFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, the cast failure is only logged and
        // mListener keeps its previous value.
        try {
            mListener = (IFavoriteSummaryItemClickedListener) context;
        } catch (ClassCastException e) {
            AppLog.e(LOGGER_TAG, "Parent activity must implement IFavoriteSummaryItemClickedListener", e);
        }
    }

    @Override
    public void setupHeader() {
        mListener.setTitle(getString(R.string.settings_favorites));
    }

    /**
     * Runs LoadFavoritesCountAsyncTask and, on completion, fills the ListView in mView; it must be
     * called after mView is inflated, which onCreateView guarantees.
     */
    private void loadFavorites() {

        final ProgressDialog dialog = getProgressDialog(getActivity(), R.string.loading);

        mLoadFavoritesCountTask = new LoadFavoritesCountAsyncTask() {
            @Override
            protected void onPostExecute(final List<Integer> favCountBySystemId) {
                super.onPostExecute(favCountBySystemId);

                // onPostExecute can arrive after the fragment has left its activity; getActivity()
                // and resources would then be unavailable, so the result is dropped.
                if (!isAdded()) {
                    AppLog.i(LOGGER_TAG, "Fragment is detached");
                    return;
                }

                // If the default system cannot be loaded the exception is logged and this list
                // stays empty, so the adapter shows no rows rather than failing.
                final ArrayList<ProcessorSystem> systemsArray = new ArrayList<>(1);

                try {
                    // showing for default system only
                    final ProcessorSystem system = SystemManager.getInstance().getDefaultSystem();
                    systemsArray.add(system);
                } catch (SystemNotLoadedException e) {
                    AppLog.e(e);
                }

                // Favorites are keyed by system ID, matching how the adapter looks them up per
                // row.
                final SparseArray<SystemFavorite> favoritesBySystemId = getFavoritesDetail(systemsArray);
                mSystemFavoriteAdapter = new SystemFavoriteListAdapter(getActivity(), systemsArray,
                        favoritesBySystemId, SystemFavoriteFragment.this, mListener);

                final ListView lstView = (ListView) mView.findViewById(R.id.lv_systems);
                lstView.setAdapter(mSystemFavoriteAdapter);

                dismissDialogSafely(dialog);
            }
        };

        mLoadFavoritesCountTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // First call inflates and starts the load; a later call, e.g. after returning from a
        // back-stack transaction, returns the same view without reloading.
        if (mView == null) {
            mView = inflater.inflate(R.layout.layout_system_favorite_fragment, container, false);
            loadFavorites();
        }
        return mView;
    }

    /**
     * The header is set on every view creation, including when onCreateView returned the cached
     * view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupHeader();
    }

    /**
     * Get Favorites Detail
     *
     * @param systemsArray systems array
     * @return sparsearray<SystemFavorite> (mapped favorite to respective system id)
     */
    private SparseArray<SystemFavorite> getFavoritesDetail(final ArrayList<ProcessorSystem> systemsArray) {
        final SparseArray<SystemFavorite> result = new SparseArray<>();

        for (ProcessorSystem processorSystem : systemsArray) {
            int systemId = processorSystem.getID();

            final String scenesFormatCount = FavoritesHelper.getFavoriteSummary(getActivity(), ItemTypesEnum.TYPE_KEYPAD_BUTTONS, FavoriteShowOnOptionEnum.HOMEGLANCE);
            final String devicesFormatCount = FavoritesHelper.getFavoriteSummary(getActivity(), ItemTypesEnum.TYPE_DEVICES, FavoriteShowOnOptionEnum.HOMEGLANCE);
            final Bitmap systemImage = GeneralHelper.getSystemImage(getActivity(), processorSystem, true);

            final SystemFavorite favorite = new SystemFavorite(scenesFormatCount, devicesFormatCount, systemImage);
            result.put(systemId, favorite);
        }

        return result;
    }

    /**
     * Get count formatted for a given favoriteType
     *
     * @param itemsTypes favoriteType
     * @param count      count of items
     * @return formatted string
     */
    private String getFormattedItemCount(final ItemTypesEnum itemsTypes, int count) {
        if (count == 0) {
            return getString(R.string.none);
        }

        return getResources().getQuantityString(itemsTypes.getLabelId(), count, count);
    }

    @Override
    public void onDetach() {
        // Dropping the adapter and cancelling both tasks keeps late callbacks from touching the
        // list after detach.
        mSystemFavoriteAdapter = null;

        AndroidGeneralHelper.cancelAsyncTaskIfRunning(mLoadFavoritesCountTask);
        AndroidGeneralHelper.cancelAsyncTaskIfRunning(mLoadAreaFavorites);

        super.onDetach();
    }

    /**
     * The system ID is ignored here because only the default system is shown; the item type alone
     * selects which area tree to load.
     */
    @Override
    public void onFavoriteItemSelected(final int systemID, final ItemTypesEnum itemTypesEnum) {
        loadAreaFavorites(itemTypesEnum);
    }

    /**
     * Re-reads the HOMEGLANCE summary for the given type, stores it in the adapter for systemId
     * and redraws. The ID must already be a key in the adapter's SparseArray, since get returns
     * null for unknown keys. Item types other than keypad buttons and devices fall through the
     * switch and change nothing.
     */
    public void updateSystemFavoriteCount(int systemId, ItemTypesEnum favoriteType) {
        switch (favoriteType) {

            case TYPE_KEYPAD_BUTTONS:
                mSystemFavoriteAdapter.updateSceneFavoriteCount(systemId, FavoritesHelper.getFavoriteSummary(getActivity(), ItemTypesEnum.TYPE_KEYPAD_BUTTONS, FavoriteShowOnOptionEnum.HOMEGLANCE));
                mSystemFavoriteAdapter.notifyDataSetChanged();
                // Flags the shared selection list as stale so other screens that read
                // FavoriteSelectionManager reload buttons instead of using cached data.
                FavoriteSelectionManager.getInstance().setButtonListDirty(true);
                break;

            case TYPE_DEVICES:
                mSystemFavoriteAdapter.updateDeviceFavoriteCount(systemId, FavoritesHelper.getFavoriteSummary(getActivity(), ItemTypesEnum.TYPE_DEVICES, FavoriteShowOnOptionEnum.HOMEGLANCE));
                mSystemFavoriteAdapter.notifyDataSetChanged();
                FavoriteSelectionManager.getInstance().setDeviceListDirty(true);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code matches the one passed to startActivityForResult in loadAreaFavorites;
        // other codes and cancelled results are ignored.
        if (requestCode == 2468 && resultCode == Activity.RESULT_OK) {
            // A missing system ID extra yields 0, which only works if 0 is a key in the adapter's
            // favorites.
            final int systemId = data.getIntExtra("favorite_system_id", 0);
            final int updatedCount = data.getIntExtra("favorite_updated_count", 0);
            final ItemTypesEnum favoriteType = (ItemTypesEnum) data.getSerializableExtra("favorite_item_type");
            updateSystemFavoriteCount(systemId, favoriteType);
        }
    }

    /**
     * Load Favorites for a tree
     *
     * @param favoriteType favoriteType
     */
    private void loadAreaFavorites(final ItemTypesEnum favoriteType) {

        final Context context = getActivity();

        if (context != null) {
            final ProgressDialog waitDialog = getProgressDialog(context, R.string.loading);
            waitDialog.show();

            mLoadAreaFavorites = new LoadAreaFavoritesCountAsyncTask(favoriteType) {
                @Override
                protected void onPostExecute(final HashMap<String, Integer> areaMap) {
                    super.onPostExecute(areaMap);

                    // Dismissed before starting the activity so the dialog does not remain over
                    // the new screen.
                    dismissDialogSafely(waitDialog);

                    final Intent intent = new Intent(context, FavoriteAreaTreeActivity.class);
                    final Bundle extras = new Bundle();
                    extras.putSerializable("favorite_item_type", favoriteType);
                    // The area-to-count HashMap is Serializable, so it can travel in the bundle
                    // as-is.
                    extras.putSerializable("favorites_already_selected", areaMap);

                    intent.putExtras(extras);
                    startActivityForResult(intent, 2468);
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    dismissDialogSafely(waitDialog);
                }
            };
            mLoadAreaFavorites.execute();
        }
    }

    /**
     * Host callback contract: supplies the title through IFragmentTitleListener and is told when
     * the summary row is tapped.
     */
    public interface IFavoriteSummaryItemClickedListener extends IFragmentTitleListener {

        /**
         * Callback on click
         */
        void onFavoriteSummaryItemClicked();
    }

    /**
     * Row adapter for processor systems; each row shows name, image and favorite summaries taken
     * from a SparseArray keyed by system ID. Rows for the default system show the favorites panel;
     * other systems show the connect panel.
     */
    private static class SystemFavoriteListAdapter extends ArrayAdapter<ProcessorSystem> {

        private final Context mContext;
        private final LayoutInflater mInflater;
        private final SparseArray<SystemFavorite> mSystemFavorites;
        private final IFavoriteSummaryItemClickedListener mListener;
        private final SystemFavoriteItemClickListener mSystemFavoriteItemListener;

        /**
         * Shared by all rows; logs the summary screen to analytics before delegating to the host
         * listener.
         */
        private final View.OnClickListener mSummaryOptionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnalyticsHelper.getInstance().screenLaunched(mContext, mContext.getString(R.string.value_favorites_summary));

                mListener.onFavoriteSummaryItemClicked();
            }
        };

        /**
         * Assigned to the connect row of non-default systems so a tap there has no effect.
         */
        private final View.OnClickListener blankListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        };

        public SystemFavoriteListAdapter(Context context, ArrayList<ProcessorSystem> systemsArray, SparseArray<SystemFavorite> favoritesBySystemId,
                                         final SystemFavoriteItemClickListener systemFavoriteItemListener, final IFavoriteSummaryItemClickedListener listener) {
            // Resource ID 0 is passed because getView inflates its own layout and never uses
            // ArrayAdapter's default views.
            super(context, 0, systemsArray);
            mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mSystemFavorites = favoritesBySystemId;
            mSystemFavoriteItemListener = systemFavoriteItemListener;
            mListener = listener;
        }

        /**
         * Mutates the SystemFavorite in place; callers must call notifyDataSetChanged for the row
         * to redraw.
         */
        public void updateSceneFavoriteCount(final int systemId, final String scenesCount) {
            mSystemFavorites.get(systemId).setScenesFormattedCount(scenesCount);
        }

        public void updateDeviceFavoriteCount(final int systemId, final String devicesCount) {
            mSystemFavorites.get(systemId).setDevicesFormattedCount(devicesCount);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final SystemFavoriteListAdapter.SystemFavoriteViewHolder holder;

            // Standard holder pattern: a new row is inflated and its child views looked up once,
            // then reused via the tag on recycled rows.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_system_favorite_item, parent, false);
                holder = new SystemFavoriteViewHolder();
                holder.mImgSystemImg = (CircleImageView) convertView.findViewById(R.id.img_system);
                holder.mTvSystemName = (TextView) convertView.findViewById(R.id.tv_system_name);
                holder.mViewSceneContainer = convertView.findViewById(R.id.view_favorite_scenes);
                holder.mTvScenesCount = initializeRow(holder.mViewSceneContainer, R.id.view_favorite_scenes);
                holder.mViewDevicesContainer = convertView.findViewById(R.id.view_favorite_devices);
                holder.mTvDevicesCount = initializeRow(holder.mViewDevicesContainer, R.id.view_favorite_devices);
                holder.mViewThermostatContainer = convertView.findViewById(R.id.view_favorite_thermostats);
                holder.mViewSummaryContainer = convertView.findViewById(R.id.view_favorite_summary);
                holder.mSummaryDetail = initializeRow(holder.mViewSummaryContainer, R.id.view_favorite_summary);
                holder.mViewConnect = convertView.findViewById(R.id.view_connect);
                initializeRow(holder.mViewConnect, R.id.view_connect);
                // The thermostat row is always hidden; only scenes, devices, summary and connect
                // are used.
                holder.mViewThermostatContainer.setVisibility(View.GONE);
                holder.mViewSwitcher = (ViewSwitcher) convertView.findViewById(R.id.view_switcher);
                convertView.setTag(holder);
            } else {
                holder = (SystemFavoriteListAdapter.SystemFavoriteViewHolder) convertView.getTag();
            }

            final ProcessorSystem system = getItem(position);
            final int systemId = system.getID();

            // Listeners are reassigned on every bind because a recycled row may have belonged to
            // another system with different IDs.
            if (SystemManager.getInstance().isDefaultSystem(system)) {
                // Child 0 of the switcher holds the favorites rows, child 1 the connect row.
                holder.mViewSwitcher.setDisplayedChild(0);
                // listener to set onclick of view operations
                setSystemFavoriteItemClick(holder.mViewSceneContainer, systemId, ItemTypesEnum.TYPE_KEYPAD_BUTTONS);
                setSystemFavoriteItemClick(holder.mViewDevicesContainer, systemId, ItemTypesEnum.TYPE_DEVICES);
                holder.mViewSummaryContainer.setOnClickListener(mSummaryOptionListener);
            } else {
                holder.mViewSwitcher.setDisplayedChild(1);
                holder.mViewConnect.setOnClickListener(blankListener);
            }

            // Text and image are refreshed on every bind, so updates from updateSceneFavoriteCount
            // or updateDeviceFavoriteCount show after notifyDataSetChanged.
            setSystemFavoriteData(holder, position);

            return convertView;
        }

        /**
         * Set System Favorite Item Click
         *
         * @param view          view
         * @param systemId      systemId
         * @param favoriteItemsType favoriteType
         */
        private void setSystemFavoriteItemClick(final View view, final int systemId, final ItemTypesEnum favoriteItemsType) {
            // A new listener captures this row's system ID and type, so each tap reports the
            // values current at bind time.
            view.setOnClickListener(new FavoriteItemClickListener(systemId, favoriteItemsType));
        }

        /**
         * Set System Favorite Data
         *
         * @param holder       holder
         * @param position     position of item
         */
        private void setSystemFavoriteData(final SystemFavoriteViewHolder holder, final int position) {

            final ProcessorSystem pSystem = getItem(position);
            // Returns null if the system's ID has no entry in the map, and the setText calls below
            // would then fail.
            final SystemFavorite favoriteItem = getFavoriteItem(position);

            holder.mTvSystemName.setText(pSystem.getDisplayName(getContext()));
            holder.mTvScenesCount.setText(favoriteItem.getScenesFormattedCount());
            holder.mSummaryDetail.setText(R.string.favorite_summary_detail);
            holder.mTvDevicesCount.setText(favoriteItem.getDevicesFormattedCount());
            holder.mImgSystemImg.setImageBitmap(favoriteItem.getSystemImage());
        }

        /**
         * Looks up the favorite data by the system ID of the item at position, not by position
         * itself.
         */
        private SystemFavorite getFavoriteItem(final int position) {
            final int systemId = getItem(position).getID();
            final SystemFavorite favoriteItem = mSystemFavorites.get(systemId);

            return favoriteItem;
        }

        /**
         * Initialize Row
         *
         * @param rowView RowView
         * @param viewId  viewId
         * @return TextView favoritesCount control
         */
        private TextView initializeRow(final View rowView, final int viewId) {
            final TextView tvName = (TextView) rowView.findViewById(R.id.tv_item_name);
            int labelId = 0;
            switch (viewId) {

                case R.id.view_favorite_devices:
                    labelId = R.string.favorite_devices;
                    break;
                case R.id.view_favorite_scenes:
                    labelId = R.string.favorite_scenes_keypad_buttons;
                    break;
                case R.id.view_favorite_summary:
                    labelId = R.string.favorite_summary;
                    break;
                case R.id.view_favorite_thermostats:
                    labelId = R.string.thermostats;
                    break;
                case R.id.view_connect:
                    labelId = R.string.favorite_connect;
                    break;
            }
            tvName.setText(labelId);
            return (TextView) rowView.findViewById(R.id.tv_favorite_count);
        }

        /**
         * Per-row click handler carrying the system ID and item type to the fragment callback.
         */
        private class FavoriteItemClickListener implements View.OnClickListener {
            private final int mSystemId;
            private final ItemTypesEnum mFavoriteItemsType;

            public FavoriteItemClickListener(final int systemId, final ItemTypesEnum favoriteItemsType) {
                mSystemId = systemId;
                mFavoriteItemsType = favoriteItemsType;
            }

            @Override
            public void onClick(View v) {
                // Drops taps that the shared DebounceDetector reports as too close together, so
                // one quick double tap does not start two area loads.
                if (DebounceDetector.getInstance().hasDebounce()) {
                    return;
                }

                if (mSystemFavoriteItemListener != null) {
                    mSystemFavoriteItemListener.onFavoriteItemSelected(mSystemId, mFavoriteItemsType);
                }
            }
        }

        /**
         * Caches one row's child views; fields stay package-private so the adapter can set them
         * directly.
         */
        private static class SystemFavoriteViewHolder {
            TextView mTvSystemName;
            TextView mTvScenesCount;
            TextView mSummaryDetail;
            TextView mTvDevicesCount;
            CircleImageView mImgSystemImg;
            View mViewSceneContainer;
            View mViewDevicesContainer;
            View mViewSummaryContainer;
            View mViewThermostatContainer;
            View mViewConnect;
            ViewSwitcher mViewSwitcher;
        }
    }
}
