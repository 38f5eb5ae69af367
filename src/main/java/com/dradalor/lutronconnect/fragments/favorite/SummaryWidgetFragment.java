/*
 * Builds the small widget favorites list, which holds only favorite scenes under one header.
 * setListView wraps the scene list in an ArrayAdapter and attaches MyDSController to start drags
 * and create float views. It also attaches FavoriteDragDropListener to handle drops, and shows the
 * widget footer when the context is an Activity. A drop moves one scene through the adapter and
 * marks the scene order updated.
 */
package com.dradalor.lutronconnect.fragments.favorite;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.model.FavoriteObject;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

/**
 * Favorite Summary Fragment for Home view in Small Widget
 * It contains only favorite scenes
 */
public class SummaryWidgetFragment extends BaseFavoriteSummaryFragment {

    private static final String TAG = "SummaryWidgetFragment";

    @Override
    void fillFavorites() {
        AppLog.i(TAG, "Filling Favorites");
        addFavoriteScenes();
    }

    @Override
    void setListView(final DragSortListView lvFavorites) {

        List<FavoriteObject> scenes = getFavoriteScenes();
        int count = scenes.size();

        View headerView = getItemHeaderView(getResources().getString(R.string.favorite_scenes));
        lvFavorites.addHeaderView(headerView);

        FavoriteSummaryDetailAdapter myAdapter = new FavoriteSummaryDetailAdapter(mContext,
                scenes);

        if (count == 0) {
            // The ArrayAdapter holds this same list, so adding a null gives it one row, which
            // getView fills with the empty view once the flag is set.
            scenes.add(null);
            myAdapter.setScenesEmpty();
        }
        lvFavorites.setAdapter(myAdapter);
        // Drags start only from touches on the drag handle icon set in MyDSController.
        buildController(lvFavorites, myAdapter);
        lvFavorites.setDropListener(new FavoriteDragDropListener(myAdapter));

        // The footer is looked up in the Activity's layout, so with any other context it is left
        // as it was.
        if (mContext instanceof Activity) {
            ((Activity) mContext).findViewById(R.id.widget_summary_footer)
                    .setVisibility(View.VISIBLE);
        }
    }

    private void buildController(final DragSortListView lv,
            final FavoriteSummaryDetailAdapter adapter) {

        MyDSController ds = new MyDSController(lv, adapter);
        lv.setFloatViewManager(ds);
        lv.setOnTouchListener(ds);
        lv.setDragEnabled(true);
    }

    private final class FavoriteDragDropListener implements DragSortListView.DropListener {

        private final FavoriteSummaryDetailAdapter mSummaryAdapter;

        public FavoriteDragDropListener(final FavoriteSummaryDetailAdapter adapter) {
            mSummaryAdapter = adapter;
        }

        @Override
        public void drop(final int from, final int to) {

            if (from != to) {
                // Removing and then inserting through the adapter edits the shared scene list and,
                // with ArrayAdapter's default notify-on-change, refreshes the list. A drop from 0
                // to 2 on [A, B, C] gives [B, C, A].
                FavoriteObject item = mSummaryAdapter.getItem(from);
                mSummaryAdapter.remove(item);
                mSummaryAdapter.insert(item, to);
                markScenesOrderUpdated();
            }
        }
    }

    private static class MyDSController extends DragSortController {

        private final DragSortListView mLvFavorites;
        private final FavoriteSummaryDetailAdapter mSummaryAdapter;

        public MyDSController(final DragSortListView dlv,
                final FavoriteSummaryDetailAdapter adapter) {
            super(dlv);
            setDragHandleId(R.id.iv_drag_icon);
            mLvFavorites = dlv;
            mSummaryAdapter = adapter;
        }

        @Override
        public View onCreateFloatView(int position) {
            // The floating row is a newly built row for the same position, not the on-screen view.
            View v = mSummaryAdapter.getView(position, null, mLvFavorites);
            return v;
        }

        @Override
        public void onDestroyFloatView(View floatView) {
        }

        @Override
        public int startDragPosition(MotionEvent ev) {
            // Any row whose drag handle is hit can be dragged; unlike the Glance controller, there
            // is no divider or touch-width check.
            int res = super.dragHandleHitPosition(ev);
            return res;
        }
    }

    private class FavoriteSummaryDetailAdapter extends ArrayAdapter<FavoriteObject> {

        private boolean mSceneEmpty;

        public FavoriteSummaryDetailAdapter(final Context context,
                final List<FavoriteObject> items)
        {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            DetailItemViewHolder holder;
            if (convertView == null) {
                holder = new DetailItemViewHolder();
                view = getItemView(parent, holder);
            } else {
                // re use the old holder from the convertView
                holder = (DetailItemViewHolder) convertView.getTag();
                view = convertView;
            }

            // In the empty case the only row is the null placeholder, so it gets the empty view
            // instead of item data.
            if (!isScenesEmpty()) {
                FavoriteObject item = getItem(position);
                setItemView(position, item, holder);
            } else {
                setEmptyView(holder);
            }
            // setDivider receives the row count and this row's position, after the content is
            // bound.
            setDivider(getCount(), position, holder);
            return view;
        }

        public void setScenesEmpty() {
            mSceneEmpty = true;
        }

        private boolean isScenesEmpty() {
            return mSceneEmpty;
        }

    }
}
