/*
 * Builds the Glance home favorites list: favorite scenes, then a device section header row, then
 * favorite devices, all in one drag-sortable list. fillFavorites loads both groups. setListView
 * wraps the two lists in SummaryHomeGlanceAdapter, sets its section counts and divider position,
 * and attaches DragController as float view manager and touch listener. The adapter and controller
 * share the divider position. The controller keeps each drag on its own side of the divider, so a
 * drop reorders within one list and marks that list's order updated. Counts and divider are set
 * once here, before setAdapter.
 */
package com.dradalor.lutronconnect.fragments.favorite;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.model.FavoriteObject;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

/**
 * Favorite Summary Fragment for Home view in Glance
 * It contains favorite scenes and favorite devices like lights, shades etc.
 */
public class SummaryHomeGlanceFragment extends BaseFavoriteSummaryFragment {

    private final String TAG = SummaryHomeGlanceFragment.class.getSimpleName();

    @Override
    void fillFavorites() {
        AppLog.i(TAG, "Filling Favorites");
        addFavoriteScenes();
        addFavoriteDevices();
    }

    @Override
    void setListView(final DragSortListView lvFavorites) {
        AppLog.i(TAG, "Setting ListView");
        List<FavoriteObject> scenes = getFavoriteScenes();
        List<FavoriteObject> devices = getFavoriteDevices();

        SummaryHomeGlanceAdapter adapter = new SummaryHomeGlanceAdapter(scenes, devices);
        int sceneCount = scenes.size();
        int devCount = devices.size();

        // this check is for empty fav scenes and/or devices
        if (sceneCount == 0) {
            // An empty section still takes one row, which getView fills with the empty view.
            // Counting that row keeps the divider and device offsets right: with 0 scenes and 2
            // devices, row 0 is empty, row 1 is the divider and rows 2-3 are devices 0 and 1.
            adapter.setSceneEmpty();
            sceneCount += 1;
        }
        if (devCount == 0) {
            adapter.setDeviceEmpty();
            devCount += 1;
        }

        // add the header to the favorite scene section
        lvFavorites.addHeaderView(getItemHeaderView(getResources()
                .getString(R.string.favorite_scenes)));

        // set the divider position and the scene and device count
        adapter.setDividerPosition(sceneCount);
        // Divider position and scene count get the same value. getItemViewType splits rows by the
        // divider, while getItem, getView and drop split by the scene count, so the two must
        // agree.
        adapter.setScenesCount(sceneCount);
        adapter.setDevicesCount(devCount);

        // add the drag drop listener
        lvFavorites.setDropListener(adapter);

        // set the drag sort controller and bind it to the list
        DragController ds = new DragController(lvFavorites, adapter);
        // The same controller decides where a touch starts a drag and supplies and clamps the
        // floating row.
        lvFavorites.setFloatViewManager(ds);
        lvFavorites.setOnTouchListener(ds);

        // set the adapter to the listview
        lvFavorites.setAdapter(adapter);
    }

    /**
     * Maps adapter positions onto two lists with one divider row between them. Positions below the
     * scene count are scene indexes, the divider sits at the scene count, and later positions map
     * to device index position minus scene count minus one. With 3 scenes and 2 devices, getCount
     * is 6, position 3 is the divider and positions 4 and 5 are devices 0 and 1.
     */
    private class SummaryHomeGlanceAdapter extends BaseAdapter implements DragSortListView.DropListener {

        /**
         * Rows in the scene section, including the placeholder row when there are no scenes.
         */
        private int mFirstSectionCount;
        private int mSecondSectionCount;
        private int mDivPos;
        /**
         * When set, the scene section's single row shows the empty view instead of a list entry.
         */
        private boolean mSceneEmpty;
        private boolean mDeviceEmpty;
        private final List<FavoriteObject> mFavoriteScenes;
        private final List<FavoriteObject> mFavoriteDevices;
        private static final int SECTION_DIV = 0;
        private static final int SECTION_ONE = 1;
        private static final int SECTION_TWO = 2;
        private final int SECTION_VIEW_TYPE_COUNT = 3;

        public SummaryHomeGlanceAdapter(final List<FavoriteObject> scenes,
                final List<FavoriteObject> devices)
        {
            mFavoriteScenes = scenes;
            mFavoriteDevices = devices;
        }

        @Override
        public void drop(int from, int to) {
            // Scene indexes are used unchanged, and device indexes are shifted by scene count plus
            // one, so both from and to must lie in the same section, which DragController's
            // clamping keeps. With 3 scenes, a drop from 4 to 5 moves device 0 to index 1.
            if (from != to) {
                AppLog.i(TAG, "From: " + from + " ,To: " + to);

                if (from < mFirstSectionCount) {
                    FavoriteObject item = mFavoriteScenes.remove(from);
                    mFavoriteScenes.add(to, item);
                    markScenesOrderUpdated();
                } else {
                    // from -1 is for the divider
                    int myFrom = from - (mFirstSectionCount+1);
                    int myTo = to-(mFirstSectionCount+1);
                    FavoriteObject item = mFavoriteDevices.remove(myFrom);
                    mFavoriteDevices.add(myTo, item);
                    markDevicesOrderUpdated();
                }
                // Rebinds the rows to the reordered lists.
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // The extra row is the divider, which carries the device section header.
            return mFirstSectionCount + mSecondSectionCount + 1;
        }

        @Override
        public FavoriteObject getItem(int position) {
            if (position == mDivPos) {
                // The divider row has no backing object.
                return null;
            } else if (position < mFirstSectionCount) {
                return mFavoriteScenes.get(position);
            } else {
                return mFavoriteDevices.get(position - mFirstSectionCount - 1);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == mDivPos) {
                return SECTION_DIV;
            } else if (position < mDivPos) {
                return SECTION_ONE;
            } else {
                return SECTION_TWO;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Separate types make the ListView pass only a convertView of the same type, so the
            // header view used for the divider is never recycled as an item row, or the reverse.
            return SECTION_VIEW_TYPE_COUNT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int sectionType = getItemViewType(position);

            View view;
            DetailItemViewHolder holder = null;
            // if we have a convertView, then reuse its holder
            // else create the new convertView and create a new holder
            if (convertView != null) {
                view = convertView;
                // Item rows carry their view holder as the tag; divider rows are not bound below,
                // so their holder goes unused.
                holder = (DetailItemViewHolder) convertView.getTag();
            }
            else if (sectionType != SECTION_DIV) {
                holder = new DetailItemViewHolder();
                view = getItemView(parent, holder);
            } else {
                view = getItemHeaderView(getResources().getString(
                        R.string.favorite_summary_lights_shades_devices));
            }

            if (sectionType != SECTION_DIV) {
                FavoriteObject item = null;
                if (position < mFirstSectionCount) {
                    // setDivider gets the end bound of the row's own section: the scene count for
                    // scene rows and the full row count for device rows.
                    setDivider(mFirstSectionCount, position, holder);
                    // An empty section's placeholder has no list entry, so item stays null and the
                    // empty view is shown.
                    if (!isScenesEmpty()) {
                        item = mFavoriteScenes.get(position);
                    }
                } else {
                    setDivider(getCount(), position, holder);
                    if (!isDevicesEmpty()) {
                        item = mFavoriteDevices.get(position - mFirstSectionCount - 1);
                    }
                }

                if (item != null) {
                    setItemView(position, item, holder);
                } else {
                    setEmptyView(holder);
                }
            }
            return view;
        }

        public void setDividerPosition(final int pos) {
            mDivPos = pos;
        }

        @Override
        public boolean isEnabled(int position){
            // The divider header cannot be clicked. areAllItemsEnabled returns false so the
            // ListView checks this row by row.
            return position != mDivPos;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        public void setScenesCount(final int count) {
            this.mFirstSectionCount = count;
        }

        public void setDevicesCount(final int count) {
            this.mSecondSectionCount = count;
        }

        public void setSceneEmpty() {
            mSceneEmpty = true;
        }

        public void setDeviceEmpty() {
            mDeviceEmpty = true;
        }

        private boolean isScenesEmpty() {
            return mSceneEmpty;
        }

        private boolean isDevicesEmpty() {
            return mDeviceEmpty;
        }

        public int getDivPosition() {
            return mDivPos;
        }
    }

    /**
     * Starts drags only from the drag handle icon and keeps the floating row on its own side of
     * the divider, so drop never moves an item between scenes and devices.
     */
    private class DragController extends DragSortController {

        private int mPos;
        private final DragSortListView mLvFavorites;
        private final SummaryHomeGlanceAdapter mSectionAdapter;
        private final int mDivPos;
        /**
         * One list header, the scene section header added in setListView, so list positions are
         * adapter positions plus one.
         */
        private final static int TOTAL_HEADER = 1;

        public DragController(final DragSortListView dlv, final SummaryHomeGlanceAdapter adp) {
            super(dlv);
            setDragHandleId(R.id.iv_drag_icon);
            mLvFavorites = dlv;
            mSectionAdapter = adp;
            // Converted to a list position because the hit positions and child indexes used below
            // count that header. A divider at adapter position 3 is list position 4.
            mDivPos = adp.getDivPosition() + TOTAL_HEADER;
        }

        /**
         * can start a drag from a position inside the favorite list
         * touched in its right two thirds, but not from the divider
         */
        @Override
        public int startDragPosition(MotionEvent ev) {
            // This is the list row whose drag handle was touched, or MISS.
            int res = super.dragHandleHitPosition(ev);
            if (res == mDivPos) {
                return DragSortController.MISS;
            }

            int width = mLvFavorites.getWidth();
            int x = (int)ev.getX();
            // On a 900 pixel wide list, touches at x 300 or less miss, and only touches at x above
            // 300 start a drag.
            if (x > width/3) {
                return res;
            } else {
                return DragSortController.MISS;
            }
        }

        @Override
        public View onCreateFloatView(int position) {
            // Remembered so onDragFloatView knows which section the drag began in.
            mPos = position;
            return mSectionAdapter.getView(position, null, mLvFavorites);
        }

        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
            int first = mLvFavorites.getFirstVisiblePosition();
            int div = mLvFavorites.getDividerHeight();
            // The divider's child index is its list position minus the first visible position.
            // When it is scrolled off screen, getChildAt gives null and no clamp applies.
            View divider = mLvFavorites.getChildAt(mDivPos - first);

            if (divider != null) {
                // we're dragging an item in the device section
                if (mPos >= mDivPos) {
                    // For device rows, the float's top may not rise above the divider's bottom
                    // plus the list divider height.
                    int limit = divider.getBottom() + div;
                    if (floatPoint.y < limit) {
                        floatPoint.y = limit;
                    }
                } else {
                    // For scene rows, the float's bottom may not pass the divider's top. With
                    // divider top 400, list divider height 2 and float height 100, the limit is
                    // 298.
                    int limit = divider.getTop() - div - floatView.getHeight();
                    if (floatPoint.y > limit) {
                        floatPoint.y = limit;
                    }
                }
            }
        }

        @Override
        public void onDestroyFloatView(View floatView) {
        }
    }
}
