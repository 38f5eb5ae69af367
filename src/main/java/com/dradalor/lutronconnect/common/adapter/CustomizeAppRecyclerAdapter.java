package com.dradalor.lutronconnect.common.adapter;

import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.adapter.viewmodel.CheckableViewModel;
import com.dradalor.lutronconnect.common.enums.CustomizeAppTypeEnum;
import com.dradalor.lutronconnect.listener.ICheckedItemChangeListener;
import com.dradalor.uicomponents.adaptors.BaseRecyclerViewAdapter;
import com.dradalor.uicomponents.views.CommonViewHolder;

import java.util.List;

/**
 * Recycler view adapter for the customize your dradalor app screen.
 */
public class CustomizeAppRecyclerAdapter extends BaseRecyclerViewAdapter<CommonViewHolder,
        CheckableViewModel<CustomizeAppTypeEnum>> {
    /**
     * Null means no listener, and only the switch's own view model is updated.
     */
    private ICheckedItemChangeListener<CustomizeAppTypeEnum> mOnItemCheckedChangeListener = null;

    public CustomizeAppRecyclerAdapter(List<CheckableViewModel<CustomizeAppTypeEnum>> objects) {
        super(objects);
    }

    /**
     * Used to create a new view to represent a given view type.
     *
     * @param parent   ViewGroup - The parent that will contain the newly created view.
     * @param viewType Integer - The type of view to inflate.
     * @return CommonViewHolder - An object containing all of the view's component views.
     */
    @Override
    public CommonViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Create a programmatic switch.
        SwitchCompat switcher = new SwitchCompat(parent.getContext());

        //Sets parameters for the set of layout parameters.
        switcher.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView
                        .LayoutParams.WRAP_CONTENT));
        TextViewCompat.setTextAppearance(switcher, R.style.Text_Normal_MatchWrap);

        // Set margin/padding.
        final int verticalSpacing = parent.getResources().getDimensionPixelOffset(R.dimen
                .view_vertical_margin);
        final int horizontalSpacing = parent.getResources().getDimensionPixelOffset(R.dimen
                .view_horizontal_margin);

        // Padding rather than margins spaces the rows, so the touch area covers the gap.
        switcher.setPadding(horizontalSpacing, verticalSpacing, horizontalSpacing, verticalSpacing);

        // Return the programmatic created switch within the CommonViewHolder class.
        return new CommonViewHolder(switcher);
    }

    /**
     * Used to bind the RecyclerView's adapter to it's view(s).
     * Called by RecyclerView to display the data at the specified position. This method should update the
     * contents of the CommonViewHolder.itemView to
     * reflect the item at the given position.
     *
     * @param holder    CommonViewHolder - A ViewHolder class containing all of the view component
     *                  views.
     * @param viewModel CheckableViewModel - The item to display.
     * @param position  Integer - The position.
     */
    @Override
    public void onBindViewHolderOverload(CommonViewHolder holder, CheckableViewModel<CustomizeAppTypeEnum>
            viewModel, int position) {
        SwitchCompat checkBox = ((SwitchCompat) holder.itemView);
        CustomizeAppTypeEnum customizeAppTypeEnum = viewModel.getData();

        //Sets the value of the text view.
        checkBox.setText(customizeAppTypeEnum.getTitleId());

        // Sets the checked status of a checkbox.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(viewModel.isChecked());

        // Replaces the old listener each bind, so a recycled switch never reports changes for its
        // previous item.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Set to selected set if desired.
            viewModel.setChecked(isChecked);

            // Let the custom listener know.
            if (mOnItemCheckedChangeListener != null) {
                mOnItemCheckedChangeListener.onItemCheckedChanged(customizeAppTypeEnum, isChecked);
            }
        });
    }

    public void setOnItemCheckedChangeListener(ICheckedItemChangeListener<CustomizeAppTypeEnum>
                                                       onItemCheckedChangeListener) {
        mOnItemCheckedChangeListener = onItemCheckedChangeListener;
    }
}
