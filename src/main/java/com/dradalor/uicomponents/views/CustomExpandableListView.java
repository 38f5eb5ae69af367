package com.dradalor.uicomponents.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.dradalor.uicomponents.R;
import com.dradalor.uicomponents.listeners.OnCustomGroupClickListener;
import com.dradalor.uicomponents.listeners.OnViewExpandCollapseListener;
import com.dradalor.uicomponents.views.adapter.BaseCustomExpandableListAdapter;

import java.util.Observable;
import java.util.Observer;

/**
 * <p>
 * A ListView like view which supports expand/collapse custom views.
 * {@link CustomExpandableListView} extends from {@link NestedScrollView} .
 * </p>
 * <p>
 * By default, Group View will be collapsed. Return true/false from
 * {@link BaseCustomExpandableListAdapter#isExpanded(int)} to expand/collapse
 * the group item.
 * </p>
 */

@Deprecated
public class CustomExpandableListView extends NestedScrollView implements Observer {

    /**
     * Holds one ExpandableView per adapter position that has a group or a child; it is rebuilt
     * from scratch on every data change.
     */
    private LinearLayout mContainer = null;
    private BaseCustomExpandableListAdapter mAdapter = null;
    private OnCustomGroupClickListener mGroupClickListener = null;
    private OnViewExpandCollapseListener mViewExpandCollapseListener = null;
    private View mEmptyView = null;
    private Drawable mDivider;

    public CustomExpandableListView(Context context) {
        this(context, null);
    }

    public CustomExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Initialise the view
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.custom_expandable_list_view, this, true);
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);
        mContainer = findViewById(R.id.exp_list_container);
        // The divider is resolved from this view's context theme, so any context works.
        TypedArray a = getContext().obtainStyledAttributes(new int[]{R.attr.viewDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * Set the adapter. Internally performs dataset binding by calling
     * {@link BaseCustomExpandableListAdapter#getGroupView(int, ExpandableView, boolean)}
     * and {@link BaseCustomExpandableListAdapter#getChildView(int, ExpandableView)}
     *
     * @param adapter {@link BaseCustomExpandableListAdapter} instance
     */
    public void setAdapter(BaseCustomExpandableListAdapter adapter) {
        // Unregisters from the old adapter so its later changes no longer rebuild this list.
        if (mAdapter != null) {
            mAdapter.deleteObserver(this);
        }
        this.mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.addObserver(this);
        }

        // Runs even when adapter is null, which clears the rows and shows the empty view if one is
        // set.
        populateData();
    }

    public BaseCustomExpandableListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Invoked from {@link #setAdapter(BaseCustomExpandableListAdapter)} and {@link #update(Observable, Object)}
     */
    private void populateData() {
        //Always clears if existing
        mContainer.removeAllViews();
        if (mAdapter != null && mAdapter.getCount() > 0) {
            ExpandableView expandableView;
            boolean hasGroup;
            boolean hasChild;
            int listCount = mAdapter.getCount();

            // Positions with neither group nor child are skipped, so container child indices can
            // differ from adapter positions.
            for (int i = 0; i < listCount; ++i) {
                hasGroup = mAdapter.hasGroup(i);
                hasChild = mAdapter.hasChild(i);
                if (!hasGroup && !hasChild)
                    continue;
                expandableView = new ExpandableView(getContext());
                expandableView.setPosition(i);
                // The bottom divider is hidden only for a single row that has just a child view.
                expandableView.setDividerVisibility(listCount > 1 || hasGroup);
                expandableView.setDivider(mDivider);
                //Show indicator only when both group and child are there
                expandableView.setIndicatorEnabled(hasGroup && hasChild);
                if (hasGroup) {
                    // The group view is built before isExpanded(i) is applied, so the adapter is
                    // passed the view's default expanded state, not the one it asks for just
                    // below.
                    expandableView.setGroupView(mAdapter.getGroupView(i, expandableView, expandableView.isExpanded()));
                }
                if (hasChild) {
                    expandableView.setChildView(mAdapter.getChildView(i, expandableView));
                }
                // Runs after group and child are attached, and before the listeners are set, so
                // this initial expand or collapse does not notify them.
                if (mAdapter.isExpanded(i)) {
                    expandableView.expandGroup();
                } else {
                    expandableView.collapseGroup();
                }
                if (mViewExpandCollapseListener != null) {
                    expandableView.setOnExpandCollapseListener(mViewExpandCollapseListener);
                }
                if (mGroupClickListener != null) {
                    expandableView.setOnGroupClickListener(mGroupClickListener);
                }
                mContainer.addView(expandableView);
            }
            // Also makes the container visible again after an earlier empty state.
            showEmptyView(false);
        } else {
            // With no empty view set, the container keeps its current visibility, so an emptied
            // list stays visible with no rows.
            if (mEmptyView != null)
                showEmptyView(true);
        }
    }

    /**
     * Show / hide empty {@link View} initialized explicitly
     */
    public void showEmptyView(boolean isVisible) {
        if (isVisible) {
            if (mEmptyView != null)
                mEmptyView.setVisibility(View.VISIBLE);
            mContainer.setVisibility(View.GONE);
        } else {
            if (mEmptyView != null)
                mEmptyView.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set {@link OnCustomGroupClickListener} instance
     */
    public void setOnGroupClickListener(OnCustomGroupClickListener onCustomGroupClickListener) {
        // Applies to rows already built and, via populateData, to rows built later; passing null
        // clears the field but leaves existing rows with their old listener.
        this.mGroupClickListener = onCustomGroupClickListener;
        if (this.mGroupClickListener != null) {
            // Every container child is assumed to be an ExpandableView, as populateData only adds
            // those.
            for (int i = 0; i < mContainer.getChildCount(); i++) {
                ((ExpandableView) mContainer.getChildAt(i)).setOnGroupClickListener(mGroupClickListener);
            }
        }
    }


    /**
     * Set expand/collapse listener, called after expanding/collapsing the group item
     */
    public void setOnViewExpandCollapseListener(OnViewExpandCollapseListener onViewExpandCollapseListener) {
        this.mViewExpandCollapseListener = onViewExpandCollapseListener;
        if (this.mViewExpandCollapseListener != null) {
            for (int i = 0; i < mContainer.getChildCount(); i++) {
                ((ExpandableView) mContainer.getChildAt(i)).setOnExpandCollapseListener(mViewExpandCollapseListener);
            }
        }
    }

    /**
     * Set the {@link android.R.attr#listDivider} or custom divider drawable
     */
    public void setDivider(Drawable divider) {
        // Only rows built after this call use the new drawable; existing rows keep the old one
        // until the next rebuild.
        this.mDivider = divider;
    }

    /**
     * Sets the view to show if the adapter is empty
     */
    public void setEmptyView(View emptyView) {
        this.mEmptyView = emptyView;
        // When empty view is set after the adapter is set, the view visibility change notification missed
        if (mAdapter == null || mAdapter.getCount() == 0)
            showEmptyView(true);
    }

    /**
     * Expand the group with the given index
     *
     * @param pos expandable view position
     */
    public void expandGroup(int pos) {
        // Positions with neither group nor child have no row, so map the adapter position to
        // its container index.
        if (!mAdapter.hasGroup(pos) && !mAdapter.hasChild(pos))
            return;
        int index = 0;
        for (int i = 0; i < pos; i++) {
            if (mAdapter.hasGroup(i) || mAdapter.hasChild(i))
                index++;
        }
        ((ExpandableView) mContainer.getChildAt(index)).expandGroup();
    }

    /**
     * Populate item views on a dataset change
     */
    @Override
    public void update(Observable o, Object arg) {
        // Called by the adapter as an Observable after it notifies a change, rebuilding every row.
        populateData();
    }
}
