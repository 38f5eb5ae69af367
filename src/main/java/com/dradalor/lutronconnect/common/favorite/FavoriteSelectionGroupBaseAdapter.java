/*
 * Base for the group-level lists. getView inflates or reuses a row that holds a name and a nested
 * list, then leaves counting to getItemCount and binding to onBind in the subclass. The base owns
 * the expanded-view watcher that remembers the single item whose icon grid was last expanded, and
 * subclasses pass it down to nested adapters. collapseExpandedView clears that item's expanded
 * flag.
 */
package com.dradalor.lutronconnect.common.favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.listener.FavoriteIconExpandedViewWatcher;
import com.dradalor.lutronconnect.model.FavoriteEligibleItem;
import com.dradalor.lutronconnect.widget.UnScrollableListView;

public abstract class FavoriteSelectionGroupBaseAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    protected final Context mContext;
    final FavoriteIconSelectListener mFavoriteIconSelectListener;
    /**
     * The last item reported as expanded; it is null until the first report.
     */
    private FavoriteEligibleItem mFavoriteSelectionItem;

    FavoriteSelectionGroupBaseAdapter(final Context context,
                                      final FavoriteIconSelectListener favoriteIconSelectListener) {

        this.mContext = context;
        this.mFavoriteIconSelectListener = favoriteIconSelectListener;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed through the adapter, so this always returns null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View contentView, final ViewGroup parent) {
        final FavoriteSelectionViewHolder holder;
        // A new view is inflated and its holder stored in the tag only when no view is given to
        // reuse; otherwise the cached holder is read back.
        if (contentView == null) {

            contentView = mInflater.inflate(R.layout.layout_scene_selection_list_item, parent, false);
            holder = new FavoriteSelectionViewHolder();
            holder.lvGroups = contentView.findViewById(R.id.lv_scene_selection_device_group);
            holder.tvGroupName = contentView.findViewById(R.id.tv_scene_selection_name);
            contentView.setTag(holder);

        } else {
            holder = (FavoriteSelectionViewHolder) contentView.getTag();
        }

        // Binding is delegated to the subclass after the holder is ready.
        onBind(contentView, holder, position);
        return contentView;
    }

    protected abstract void onBind(final View contentView, final FavoriteSelectionViewHolder holder, final int position);

    protected abstract int getItemCount();

    // keeps only one icon grid expanded at a time
    final FavoriteIconExpandedViewWatcher mExpandedViewWatcher = new FavoriteIconExpandedViewWatcher() {

        @Override
        public void onIconGridExpanded(FavoriteEligibleItem favoriteSelectedItem) {
            if (mFavoriteSelectionItem != null) {
                if (mFavoriteSelectionItem != favoriteSelectedItem) {
                    mFavoriteSelectionItem.setIsFavoriteIconGridExpanded(false);
                }
                notifyDataSetChanged();
            }

            mFavoriteSelectionItem = favoriteSelectedItem;
        }
    };

    static class FavoriteSelectionViewHolder {
        UnScrollableListView lvGroups;
        TextView tvGroupName;
    }

    /**
     * Only the flag is cleared: the item stays stored and nothing is redrawn, so rows show the
     * change on their next bind.
     */
    public void collapseExpandedView() {
        if (mFavoriteSelectionItem != null)
            mFavoriteSelectionItem.setIsFavoriteIconGridExpanded(false);
    }
}
