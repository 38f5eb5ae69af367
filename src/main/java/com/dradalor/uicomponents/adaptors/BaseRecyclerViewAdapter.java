package com.dradalor.uicomponents.adaptors;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a list of items. Subclasses build holders in
 * {@link #getViewHolder(ViewGroup, int)} and bind one item in
 * {@link #onBindViewHolderOverload(RecyclerView.ViewHolder, Object, int)}.
 * <p>
 * The list is kept as given (not copied), so getData returns the live list. setData does not
 * notify the RecyclerView; callers do that. An optional empty view is shown while the list is
 * null or empty, and an optional item click listener gets (null, itemView, position, itemId).
 */
public abstract class BaseRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    private List<T> mData;
    private View mEmptyView;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public BaseRecyclerViewAdapter(List<T> data) {
        // A null list is allowed; getItemCount then reports 0.
        mData = data;
    }

    public abstract VH getViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolderOverload(VH holder, T data, int position);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return getViewHolder(parent, viewType);
    }

    /**
     * The click listener is set before the subclass binds, so a subclass that sets its own on the
     * item view replaces it.
     */
    @Override
    public void onBindViewHolder(final VH holder, int position) {
        // With no listener set, a click listener from an earlier bind stays on a recycled item
        // view.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, not at bind, so rows that moved report
                    // where they are now. NO_POSITION is skipped.
                    int clickedPosition = holder.getBindingAdapterPosition();
                    // Re-checked because listeners from earlier binds stay in place after the
                    // adapter's listener is cleared.
                    if (clickedPosition != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(null, view, clickedPosition, getItemId(clickedPosition));
                    }
                }
            });
        }
        onBindViewHolderOverload(holder, getItem(position), position);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public T getItem(int position) {
        // Needs a non-null list. It is only reached for positions below getItemCount.
        return mData.get(position);
    }

    public List<T> getData() {
        return mData;
    }

    public void setData(List<T> data) {
        // The empty view follows the new list at once, even before the RecyclerView is notified.
        mData = data;
        updateEmptyView();
    }

    /**
     * @param emptyView view shown while there are no items; null for none
     */
    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        updateEmptyView();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void updateEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
