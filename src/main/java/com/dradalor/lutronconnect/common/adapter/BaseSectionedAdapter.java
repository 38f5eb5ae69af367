package com.dradalor.lutronconnect.common.adapter;

import android.content.Context;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter that lays out items in sections, each non-empty section preceded by a header.
 */
public abstract class BaseSectionedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /** Maps the recyclerview position of each header to its section index. */
    private final ArrayMap<Integer, Integer> mHeaderPositions;

    protected final Context mContext;

    protected static final int VIEW_TYPE_HEADER = 0;
    protected static final int VIEW_TYPE_ITEM = 1;

    protected BaseSectionedAdapter(Context context) {
        this.mContext = context;
        mHeaderPositions = new ArrayMap<>(0);
    }

    /**
     * Returns the number of sections.
     */
    public abstract int getSectionCount();

    public abstract int getItemCount(int sectionIndex);

    /**
     * Returns the overall number of items that will be displayed in the recycler view - including the headers.
     */
    @Override
    public final int getItemCount() {
        // Header positions are rebuilt on every count query, so bind and view-type lookups depend
        // on getItemCount having run after the last data change.
        mHeaderPositions.clear();

        int sectionSize = this.getSectionCount();

        int actualSize = 0;
        int relativePosition;
        for (int i = 0; i < sectionSize; i ++) {
            relativePosition = this.getItemCount(i);
            // Empty sections get no header and take up no positions.
            if (relativePosition > 0) {
                // add the header positions to back to the array index
                mHeaderPositions.put(actualSize, i);
                // section items plus its header
                actualSize += (relativePosition + 1);
            }
        }

        return actualSize;
    }

    @Override
    public final void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        // Ignores payloads by sending them to the two-argument bind, which rebinds the whole
        // holder.
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * Method is a helper to check whether a passed position is a "header" or not
     * @param position the position to check
     * @return true if position on the pos location is a header, false otherwise
     */
    private boolean isHeader(int position) {
        return mHeaderPositions.get(position) != null;
    }

    /**
     * Detects the correct positioning and viewtype of the viewholder and calls {@link #onBindHeaderViewHolder(VH, int)} or other relevant binding
     * function.
     * You must override and bind the viewholders accordingly.
     *
     * Do Not override or call this method directly
     */
    @Override
    public final void onBindViewHolder(VH holder, int actualPosition) {
        // header
        if (this.isHeader(actualPosition)) {
            // The value is the section index. Sections without items are skipped, so it may differ
            // from the header's order.
            int mapCorrectIndex = mHeaderPositions.get(actualPosition);

            this.onBindHeaderViewHolder(holder, mapCorrectIndex);
        }
        // item
        else {
            int[] sectionInfo = this.getSectionIndexAndRelativePosition(actualPosition);
            // This subtracts the number of headers up to and including the one that owns the item,
            // so skipped empty sections are not counted.
            int actualItemPos = actualPosition
                    - (mHeaderPositions.indexOfKey(actualPosition - sectionInfo[1] - 1) + 1);

            this.onBindItemViewHolder(holder, sectionInfo[0], sectionInfo[1], actualItemPos);
        }
    }

    /**
     * Method is to map the "positions" to the "sections" that they are in.
     *
     * @param actualPosition the position in the recycler view
     * @return the set of integers where the first value is the section index, and the second value
     * is the relative position of the item.
     */
    private int[] getSectionIndexAndRelativePosition(int actualPosition) {
        // ArrayMap keeps its keys sorted ascending, so the loop stops at the first header at or
        // after the position. The last key seen is the header that owns the item.
        synchronized (mHeaderPositions) {
            // for items, we need use the most recently added header positions .. this is the most
            // easy-to-read but expensive way to find it i suppose.
            Integer headerPosition = -1;
            for (Integer key : mHeaderPositions.keySet()) {
                if (actualPosition <= key) {
                    break;
                }
                headerPosition = key;
            }

            return new int[] {
                    mHeaderPositions.get(headerPosition),
                    actualPosition - headerPosition - 1 };
        }
    }

    /**
     * Override the function {@link #onBindHeaderViewHolder(VH, int)} to handle binding.
     *
     * @param holder the view holder represent the header layout
     * @param sectionIndex the section being binded
     */
    public abstract void onBindHeaderViewHolder(VH holder, final int sectionIndex);

    /**
     * Override the function {@link #onBindItemViewHolder(VH, int, int, int)} to handle binding.
     *
     * @param holder the view holder represent the item layout
     * @param sectionIndex the section being binded
     * @param relativePos the relative position of the item
     * @param absolutePos the absolute position of the item
     */
    public abstract void onBindItemViewHolder(VH holder, final int sectionIndex, final int relativePos, final int absolutePos);

    /**
     * Returns the view type using {@link #getHeaderViewType(int)} and {@link #getItemViewType(int, int, int)}.
     */
    @Override
    public final int getItemViewType(int position) {
        if (this.isHeader(position)) {
            // Every header and every item currently maps to the same fixed type, one for each.
            return this.getHeaderViewType(mHeaderPositions.get(position));
        } else {
            int[] sectionInfo = this.getSectionIndexAndRelativePosition(position);

            return this.getItemViewType(sectionInfo[0], sectionInfo[1], position - (sectionInfo[0] + 1));
        }
    }

    /**
     * @param sectionIndex the section with modified viewtype
     */
    private int getHeaderViewType(int sectionIndex) {
        return VIEW_TYPE_HEADER;
    }

    /**
     * @param sectionIndex the section with modified viewtype
     */
    private int getItemViewType(int sectionIndex, int relPos, int actPos) {
        return VIEW_TYPE_ITEM;
    }
}
