/*
 * Feeds a list of ProcessorSystems to a list view, one row per system. Each row shows the display
 * name, a check mark only when SystemManager reports that system as the default, and a divider on
 * every row except the last. Rows are reused through a ViewHolder kept in the view tag.
 * updateDataSet only swaps the list reference, so the view changes only when the caller notifies
 * the adapter.
 */
package com.dradalor.lutronconnect.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;

import java.util.List;

public class SystemsListViewAdapter extends BaseAdapter {
    private final Context mContext;

    private List<ProcessorSystem> mSystems;

    public SystemsListViewAdapter(Context context, List<ProcessorSystem> systems) {
        mContext = context;
        mSystems = systems;
    }

    public void updateDataSet(List<ProcessorSystem> systems) {
        mSystems = systems;
    }

    @Override
    public int getCount() {
        return mSystems.size();
    }

    @Override
    public Object getItem(int position) {
        return mSystems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available. The row is inflated and its child
        // views are cached in a ViewHolder stored as the tag, so lookups happen once per row view.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.dashboard_systems_cell_item, parent, false);
            viewHolder.mIvCheckMark = (ImageView) convertView.findViewById(R.id.iv_check_mark);
            viewHolder.mTvItemName = (TextView) convertView.findViewById(R.id.tv_item_name);
            viewHolder.mViewDivider = convertView.findViewById(R.id.view_divider_systems_list);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ProcessorSystem system = mSystems.get(position);

        // Both branches set visibility because a recycled row may still carry another position's
        // state; INVISIBLE keeps the mark's space so names stay aligned.
        if (SystemManager.getInstance().isDefaultSystem(system)) {
            viewHolder.mIvCheckMark.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mIvCheckMark.setVisibility(View.INVISIBLE);
        }

        viewHolder.mTvItemName.setText(system.getDisplayName(mContext));

        // For example, with three systems only position 2 hides its divider.
        if (position == mSystems.size() - 1) {
            viewHolder.mViewDivider.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.mViewDivider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * The private fields are still reachable from the enclosing adapter, because it is a nested
     * class.
     */
    public static class ViewHolder {
        private ImageView mIvCheckMark;
        private TextView mTvItemName;
        private View mViewDivider;
    }
}
