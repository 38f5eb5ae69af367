package com.dradalor.uicomponents.adaptors;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.common.adapter.DataInfo;
import com.dradalor.uicomponents.listeners.OnSectionedListItemClickListener;
import com.dradalor.uicomponents.views.TitleSubtitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView adapter over a map of sections to their children, shown flat in the map's
 * iteration order: each section row (also for a section without children) followed by its
 * children. Every row is a {@link DataInfo} holding a section of type S or a child of type C.
 * <p>
 * setData does not notify the RecyclerView; callers do that. An optional empty view is shown while
 * there are no rows, and an optional listener gets section clicks (view, section index) and child
 * clicks (view, section index, child index).
 *
 * @param <SVH> holder of section rows
 * @param <CVH> holder of child rows
 * @param <S>   section type
 * @param <C>   child type
 */
public abstract class SectionedBaseRecyclerViewAdapter<SVH extends RecyclerView.ViewHolder,
        CVH extends RecyclerView.ViewHolder, S, C> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** View types handed out for the two kinds of row; subclasses adding types must use others. */
    protected static final int VIEW_TYPE_SECTION = 100;
    /**
     * The two values must differ, since isSection alone picks between them.
     */
    protected static final int VIEW_TYPE_CHILD = 101;

    /**
     * Parallel to mRowPositions: index i in both lists describes the same row.
     */
    private final List<DataInfo<S, C>> mRows = new ArrayList<>();
    /** Per row: section index, and child index within the section (-1 for a section row). */
    private final List<int[]> mRowPositions = new ArrayList<>();
    private View mEmptyView;
    private OnSectionedListItemClickListener mOnSectionedListItemClickListener;

    public SectionedBaseRecyclerViewAdapter(Map<S, List<C>> data) {
        setData(data);
    }

    public abstract SVH getSectionViewHolder(ViewGroup parent);

    public abstract CVH getChildViewHolder(ViewGroup parent);

    public abstract void onBindSectionViewHolder(SVH holder, S data);

    public abstract void onBindChildViewHolder(CVH holder, C data);

    /**
     * @param data sections with their children; null for none
     */
    public void setData(Map<S, List<C>> data) {
        // Rows are rebuilt from scratch. Example: {A: [a1, a2], B: null} gives rows A, a1, a2, B
        // with positions [0,-1], [0,0], [0,1], [1,-1].
        mRows.clear();
        mRowPositions.clear();
        if (data != null) {
            int sectionIndex = 0;
            for (Map.Entry<S, List<C>> section : data.entrySet()) {
                mRows.add(new DataInfo<S, C>(section.getKey()));
                mRowPositions.add(new int[]{sectionIndex, -1});
                List<C> children = section.getValue();
                // A null child list adds the section row alone, and the section still takes its
                // index.
                if (children != null) {
                    for (int childIndex = 0; childIndex < children.size(); childIndex++) {
                        mRows.add(new DataInfo<S, C>(children.get(childIndex)));
                        mRowPositions.add(new int[]{sectionIndex, childIndex});
                    }
                }
                sectionIndex++;
            }
        }
        updateEmptyView();
    }

    public DataInfo<S, C> getItem(int position) {
        return mRows.get(position);
    }

    public boolean isSection(int position) {
        // A child index of -1 marks a section row.
        return mRowPositions.get(position)[1] < 0;
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isSection(position) ? VIEW_TYPE_SECTION : VIEW_TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getViewHolder(parent, viewType);
    }

    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than VIEW_TYPE_SECTION builds a child holder.
        return viewType == VIEW_TYPE_SECTION ? getSectionViewHolder(parent) : getChildViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolderOverload(holder, getItem(position), position);
    }

    /**
     * Binds a section or child row and, when a listener is set, routes the row's clicks to it.
     */
    @SuppressWarnings("unchecked")
    public void onBindViewHolderOverload(RecyclerView.ViewHolder holder, DataInfo<S, C> dataInfo, int position) {
        // Captured at bind, so clicks report the indices from the data as of this bind. After
        // setData the RecyclerView must be notified to rebind.
        final int[] rowPosition = mRowPositions.get(position);
        if (rowPosition[1] < 0) {
            onBindSectionViewHolder((SVH) holder, (S) dataInfo.getData());
        } else {
            onBindChildViewHolder((CVH) holder, (C) dataInfo.getData());
        }
        // With no listener, a click listener from an earlier bind stays on a recycled row. The
        // check on click covers a listener cleared since.
        if (mOnSectionedListItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnSectionedListItemClickListener == null) {
                        return;
                    }
                    if (rowPosition[1] < 0) {
                        mOnSectionedListItemClickListener.onSectionItemClickListener(view, rowPosition[0]);
                    } else {
                        mOnSectionedListItemClickListener.onChildItemClickListener(view, rowPosition[0], rowPosition[1]);
                    }
                }
            });
        }
    }

    /**
     * @param emptyView view shown while there are no rows; null for none
     */
    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        updateEmptyView();
    }

    public void setOnSectionedListItemClickListener(OnSectionedListItemClickListener listener) {
        mOnSectionedListItemClickListener = listener;
    }

    /**
     * @return a full-width {@link TitleSubtitleView} row, as the title and subtitle lists draw
     * their section and child rows
     */
    protected static TitleSubtitleView newTitleSubtitleRow(ViewGroup parent) {
        TitleSubtitleView row = new TitleSubtitleView(parent.getContext());
        // RecyclerView layout params with match_parent width make the row span the list.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private void updateEmptyView() {
        if (mEmptyView != null) {
            // Counts rows, so a section with no children still hides the empty view.
            mEmptyView.setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
