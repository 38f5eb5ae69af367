/*
 * Renders a list of device groups, each as an ExpandableView with a styled title header over a
 * nested RecyclerView. The view type picks the child: a favorites row gets an inflated layout with
 * an add-favorites link above a grid, a leaf area gets a grid, and a non-leaf area gets a vertical
 * list with dividers. Binding fills the nested list with a DeviceGalleryAdapter of the group's
 * devices or, for a non-leaf area in nested mode, with another instance of this adapter over the
 * child groups, so areas nest to any depth. Click and expand listeners set here are handed down to
 * each nested adapter.
 */
package com.dradalor.lutronconnect.common.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.adapter.viewmodel.DeviceTabViewModel;
import com.dradalor.lutronconnect.common.adapter.viewmodel.GroupOfDevicesViewModel;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.widget.decorators.VerticalSpaceDecoration;
import com.dradalor.uicomponents.adaptors.BaseRecyclerViewAdapter;
import com.dradalor.uicomponents.adaptors.decorations.CustomDividerItemDecoration;
import com.dradalor.uicomponents.listeners.OnViewExpandCollapseListener;
import com.dradalor.uicomponents.utils.ViewUtils;
import com.dradalor.uicomponents.views.CommonViewHolder;
import com.dradalor.uicomponents.views.ExpandableView;
import com.dradalor.uicomponents.views.TitleSubtitleView;

import java.util.Collections;
import java.util.List;

public class GroupOfDevicesExpandableListAdapter extends BaseRecyclerViewAdapter<CommonViewHolder, GroupOfDevicesViewModel> {
    private static final long ANIMATION_DURATION = 300; // milli seconds
    /**
     * View type codes from getItemViewType. getViewHolder uses them to choose the child layout and
     * layout manager, and onBindViewHolderOverload uses them to find the nested list.
     */
    private static final int FAVORITES = 0;
    private static final int AREA = 1;
    private static final int DEVICE_GRID = 2;

    private View.OnClickListener mAddFavoriteClickListener;
    private AdapterView.OnItemClickListener mListener;
    private OnViewExpandCollapseListener mViewExpandCollapseListener = null;
    /**
     * When true, every group shows its devices directly, with its plain name and, for leaf areas,
     * the parent path as a subtitle. When false, non-leaf areas nest and titles use the nested
     * name.
     */
    private boolean mIsFlatList;

    public GroupOfDevicesExpandableListAdapter(List<GroupOfDevicesViewModel> data) {
        super(data);
    }

    public void setDeviceClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    public void setAddFavoriteClickListener(View.OnClickListener listener) {
        mAddFavoriteClickListener = listener;
    }

    public void setIsFlatList(boolean isFlatList) {
        mIsFlatList = isFlatList;
    }

    @Override
    public CommonViewHolder getViewHolder(ViewGroup parent, int viewType) {
        final TitleSubtitleView groupView = new TitleSubtitleView(parent.getContext());
        groupView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 0;
        groupView.setContainerLayoutParams(params);
        groupView.setContainerPadding(0, (int) parent.getResources().getDimension(R.dimen.small), 0,
                (int) parent.getResources().getDimension(R.dimen.small));
        // The parent's context is cast to Activity to read theme colours, so this adapter must be
        // used inside an Activity.
        groupView.setTitleTextColor(ViewUtils.getColorFromAttributes((Activity) parent.getContext(), R.attr.colorAccent));
        groupView.setSubTitle1TextColor(ViewUtils.getColorFromAttributes((Activity) parent.getContext(), R.attr.colorAccent));
        groupView.setSubTitle2TextColor(ViewUtils.getColorFromAttributes((Activity) parent.getContext(), R.attr.colorAccent));
        groupView.setTitleSize(parent.getContext().getResources().getDimension(R.dimen.text_large));
        groupView.setDividerVisibility(View.GONE);

        ExpandableView expandableView = new ExpandableView(parent.getContext());
        expandableView.setAnimationDuration(ANIMATION_DURATION);
        expandableView.setIndicatorEnabled(true);
        expandableView.setGroupView(groupView);
        expandableView.setDividerVisibility(false);

        RecyclerView deviceGridView;
        // For AREA and DEVICE_GRID the nested RecyclerView is itself the child. For FAVORITES the
        // whole inflated layout is the child, with the list found inside it.
        if (viewType != FAVORITES) {
            deviceGridView = new RecyclerView(parent.getContext());
            deviceGridView.setNestedScrollingEnabled(false);
            expandableView.setChildView(deviceGridView);
        } else {
            View footerView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.favorite_devices_layout, parent, false);
            TextView addFavorites = (TextView) footerView.findViewById(R.id.add_favorites);
            addFavorites.setText(GeneralHelper.concatenateString("+", " ",
                    parent.getContext().getString(R.string.add_favorites)));
            // The listener is read when the holder is created, so setAddFavoriteClickListener must
            // be called before favorites rows are made. A later change does not reach existing
            // holders.
            addFavorites.setOnClickListener(mAddFavoriteClickListener);
            deviceGridView = (RecyclerView) footerView.findViewById(R.id.device_grid);
            expandableView.setChildView(footerView);
        }

        // AREA rows get a linear list with drawn dividers; FAVORITES and DEVICE_GRID get a grid
        // whose span count comes from resources, with vertical spacing.
        if (viewType == AREA) {
            deviceGridView.setLayoutManager(new LinearLayoutManager(parent.getContext()));
            Drawable divider = ContextCompat.getDrawable(deviceGridView.getContext(), R.drawable.view_divider);
            CustomDividerItemDecoration customDividerItemDecoration =
                    new CustomDividerItemDecoration(deviceGridView.getContext(), LinearLayoutManager.VERTICAL);
            customDividerItemDecoration.setDrawable(divider);
            deviceGridView.addItemDecoration(customDividerItemDecoration);
        } else {
            deviceGridView.setLayoutManager(new GridLayoutManager(parent.getContext(),
                    parent.getContext().getResources().getInteger(R.integer.device_span_count)));
            deviceGridView.addItemDecoration(new VerticalSpaceDecoration(parent.getContext().getResources()
                    .getDimensionPixelOffset(R.dimen.large)));
        }

        return new CommonViewHolder(expandableView);
    }

    @Override
    public void onBindViewHolderOverload(CommonViewHolder holder, GroupOfDevicesViewModel data, int position) {

        // The type is recomputed from the position and must match the type the holder was created
        // with, or the cast of the child view below fails.
        final int viewType = getItemViewType(position);
        final ExpandableView expandableLayout = (ExpandableView) holder.itemView;

        final RecyclerView deviceGridView;
        TitleSubtitleView groupView = (TitleSubtitleView) expandableLayout.getGroupView();

        if (viewType == FAVORITES) {
            deviceGridView = (RecyclerView) expandableLayout.getChildView().findViewById(R.id.device_grid);
        } else {
            deviceGridView = (RecyclerView) expandableLayout.getChildView();
        }

        // The listener is removed and animation is turned off so that the saved expanded state is
        // applied silently and without animation. Both are restored at the end of the bind.
        expandableLayout.setOnExpandCollapseListener(null);
        expandableLayout.setAnimationEnabled(false);

        Area area = data.getArea();
        // The subtitle is set only in flat mode, for a leaf area with a non-empty parent path.
        if (area != null && mIsFlatList) {
            String path = area.getFullPathToRootAreaExcludingSelf();
            if (area.isLeafArea() && !path.equals("")) {
                groupView.setSubtitle1(path);
                groupView.setSubtitle1Visibility(View.VISIBLE);
            }
        }

        if (mIsFlatList) {
            groupView.setTitle(data.getName());
        } else {
            groupView.setTitle(data.getNestedName());
        }

        groupView.setTag(data);

        // Favorites and all flat-mode rows show devices directly. In nested mode a leaf area shows
        // devices, and a non-leaf area gets a nested adapter over its child groups.
        if (viewType == FAVORITES || mIsFlatList) {
            configureAdapterForGroupOfDevices(data, deviceGridView);
        } else {
            // Non-favorite rows must have an area, which getItemViewType also relies on.
            if (data.getArea().isLeafArea()) {
                configureAdapterForGroupOfDevices(data, deviceGridView);
            } else {
                configureAdapterForNestedArea(data, deviceGridView);
            }
        }

        if (data.getIsExpanded()) {
            expandableLayout.expandGroup();
        } else {
            expandableLayout.collapseGroup();
        }

        if (viewType == AREA) {
            expandableLayout.setGroupChildDividerVisibility(true);
        } else {
            expandableLayout.setGroupChildDividerVisibility(false);
        }

        expandableLayout.setOnExpandCollapseListener(mViewExpandCollapseListener);
        expandableLayout.setAnimationEnabled(true);
    }

    private void configureAdapterForGroupOfDevices(GroupOfDevicesViewModel data, RecyclerView deviceGridView) {
        // A fresh adapter is made on every bind, and its constructor registers it on the event
        // bus. setAdapter detaches the previous adapter, and that adapter's
        // onDetachedFromRecyclerView runs its cleanup.
        final DeviceGalleryAdapter deviceGalleryAdapter = new DeviceGalleryAdapter(Collections.<DeviceTabViewModel>emptyList());
        // The adapter is attached before the data is set, so the notify in setData reaches this
        // RecyclerView.
        deviceGridView.setAdapter(deviceGalleryAdapter);
        deviceGalleryAdapter.setData(data.getDevices());
        deviceGalleryAdapter.setOnItemClickListener(mListener);
    }

    private void configureAdapterForNestedArea(final GroupOfDevicesViewModel data,
                                               RecyclerView deviceGridView) {
        final GroupOfDevicesExpandableListAdapter groupOfDevicesExpandableListAdapter =
                new GroupOfDevicesExpandableListAdapter(null);
        groupOfDevicesExpandableListAdapter.setDeviceClickListener(mListener);
        groupOfDevicesExpandableListAdapter.setOnViewExpandCollapseListener(mViewExpandCollapseListener);
        // Nested levels always use nested mode, so deeper non-leaf areas keep nesting.
        groupOfDevicesExpandableListAdapter.setIsFlatList(false);
        deviceGridView.setAdapter(groupOfDevicesExpandableListAdapter);
        groupOfDevicesExpandableListAdapter.setData(data.getChildren());
    }


    public void setOnViewExpandCollapseListener(OnViewExpandCollapseListener viewExpandCollapseListener) {
        mViewExpandCollapseListener = viewExpandCollapseListener;
        // A full redraw lets every visible row pick up the new listener on its next bind.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The favorites flag is checked first, so a favorites row need not have an area.
        if (getData().get(position).isShowingFavorites()) {
            return FAVORITES;
        } else {
            return getData().get(position).getArea().isLeafArea() ? DEVICE_GRID : AREA;
        }
    }
}
