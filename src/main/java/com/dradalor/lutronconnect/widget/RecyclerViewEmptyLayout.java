/*
 * Shows either the list or a separate empty view, based on the adapter's item count. The empty
 * view must be given through setEmptyView before setAdapter, because the observer uses it
 * directly. The observer is registered on each non-null adapter and reruns the check on a full
 * change or on an insert or removal.
 */
package com.dradalor.lutronconnect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Set the empty text view during initialization.
 * */
public class RecyclerViewEmptyLayout extends RecyclerView {

    /**
     * Shown in place of the list when the adapter has no items.
     */
    private View mEmptyView;

    public RecyclerViewEmptyLayout(Context context) {
        this(context, null);
    }

    public RecyclerViewEmptyLayout(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewEmptyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
        }

        // Runs once directly so visibility is correct before any data change. A null adapter
        // counts as empty.
        mDataObserver.onChanged();
    }

    /**
     * Only a full change, an insert or a removal triggers the check; item changes and moves keep
     * the observer's default behavior.
     */
    private final AdapterDataObserver mDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            Adapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getItemCount();

            // With 0 items, the empty view shows and the list turns INVISIBLE, so it still keeps
            // its layout space. With 3 items, it is the reverse.
            mEmptyView.setVisibility(count == 0 ? View.VISIBLE : View.INVISIBLE);
            setVisibility(count == 0 ? INVISIBLE : View.VISIBLE);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    };

    /**
     * Call this before setAdapter.
     */
    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
    }
}
