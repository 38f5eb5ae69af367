package com.dradalor.lutronconnect.common.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter with an optional header and footer around the item views.
 */
public abstract class BaseRVHeaderFooterAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    /** Set this to true if you support a header */
    private boolean mShowHeader;
    /** Set this to true if you support a footer */
    private boolean mShowFooter;

    /**
     * View type constants. Subclasses compare these in onCreateViewHolder.
     */
    protected static final int HEADER = 0;
    protected static final int ITEM = 1;
    protected static final int FOOTER = 2;

    /** List with data used to populate all item views.*/
    private final List<?> mItems;

    private BaseRVHeaderFooterAdapter(final List<?> items) {
        mItems = items;
    }

    public BaseRVHeaderFooterAdapter(final List<?> items, final boolean showHeader,
                                     final boolean showFooter) {
        this(items);
        this.mShowHeader = showHeader;
        this.mShowFooter = showFooter;
    }

    /**
     * Returns the overall number of items that will be displayed in the recycler view.
     */
    @Override
    public int getItemCount() {
        // The count is the number of items plus one for each shown header or footer. For example,
        // 3 items with both shown gives 5.
        int actualSize = mItems.size();

        if (mShowHeader) {
            actualSize ++;
        }
        if (mShowFooter) {
            actualSize++;
        }
        return actualSize;
    }

    /**
     * Method is to check whether spec pos is header layout or not
     * @param pos the adapter position
     */
    private boolean isHeader(final int pos){
       return mShowHeader && pos == 0;
    }

    /**
     * Method is to check whether spec pos is footer layout or not
     * @param pos the adapter position
     */
    private boolean isFooter(final int pos){
       // The footer takes the last position, which depends on the current flags and the list size.
       return mShowFooter && pos == this.getItemCount() - 1;
    }


    /**
     * Returns the viewtype of the viewholder at the given position.
     *
     * @param position position of the viewholder in recycler view
     * @return viewtype of the viewholder
     */
    @Override
    public final int getItemViewType(int position) {
        if(this.isHeader(position)) {
            return HEADER;
        }

        // With neither a header nor a footer shown, every position is an item.
        return this.isFooter(position) ? FOOTER : ITEM;
    }

    /**
     * Call this method to make header visible or hidden.
     *
     * @param showHeader flag to show or hide the header.
     */
    public void showHeader(final boolean showHeader) {
        // Changing the flag changes the count and the positions. The caller must notify the
        // adapter.
        this.mShowHeader = showHeader;
    }

    /**
     * Call this method to make footer visible or hidden.
     *
     * @param showFooter flag to show or hide the fotter.
     */
    public void showFooter(final boolean showFooter) {
        this.mShowFooter = showFooter;
    }

    /**
     * Hide footer.
     */
    public void hideFooter() {
        this.mShowFooter = false;
    }

    /**
     * Hide header.
     */
    public void hideHeader() {
        this.mShowHeader = false;
    }

    public boolean isFooterEnable(){
        return mShowFooter;
    }

    public boolean isHeaderEnable(){
        return mShowHeader;
    }
}
