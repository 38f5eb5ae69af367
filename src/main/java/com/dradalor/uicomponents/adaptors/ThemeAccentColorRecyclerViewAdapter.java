/*
 * Builds and binds the swatch items of the accent color grid. getViewHolder wraps a square plain
 * View in a CustomCheckableView. onBindViewHolderOverload paints that View with the model's color,
 * copies its check state and tags the item with the enum. The model list given to the constructor
 * is handed to BaseRecyclerViewAdapter.
 */
package com.dradalor.uicomponents.adaptors;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.uicomponents.enums.ThemeAccentColorEnum;
import com.dradalor.uicomponents.viewmodels.CommonCheckableViewModel;
import com.dradalor.uicomponents.views.CommonViewHolder;
import com.dradalor.uicomponents.views.CustomCheckableView;

import java.util.List;

/**
 * Grid of accent color swatches; the checked model's swatch shows the checkmark. Each item view is
 * tagged with its ThemeAccentColorEnum, which item click listeners read.
 */
public class ThemeAccentColorRecyclerViewAdapter extends BaseRecyclerViewAdapter<CommonViewHolder,
        CommonCheckableViewModel<ThemeAccentColorEnum>> {

    /** Side of a square swatch, in dp. */
    private static final int SWATCH_SIZE_DP = 48;

    public ThemeAccentColorRecyclerViewAdapter(List<CommonCheckableViewModel<ThemeAccentColorEnum>> data) {
        super(data);
    }

    @Override
    public CommonViewHolder getViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        CustomCheckableView checkableView = new CustomCheckableView(context);
        // WRAP_CONTENT both ways lets the item take its size from the swatch it holds.
        checkableView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Converts 48 dp to pixels with the display density, e.g. 96 px at density 2.0; the int
        // cast drops any fraction.
        int swatchSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SWATCH_SIZE_DP,
                context.getResources().getDisplayMetrics());
        View swatch = new View(context);
        // Using the same size for width and height keeps the swatch square.
        swatch.setLayoutParams(new ConstraintLayout.LayoutParams(swatchSize, swatchSize));
        checkableView.addCustomView(swatch);
        checkableView.setCheckmarkInsideView();
        return new CommonViewHolder(checkableView);
    }

    @Override
    public void onBindViewHolderOverload(CommonViewHolder holder,
                                         CommonCheckableViewModel<ThemeAccentColorEnum> viewModel, int position) {
        // The cast holds because getViewHolder makes every item view a CustomCheckableView.
        CustomCheckableView checkableView = (CustomCheckableView) holder.itemView;
        ThemeAccentColorEnum accentColor = viewModel.getData();
        // getColor() gives a color resource id, resolved here through ContextCompat; a fresh
        // drawable is set on each bind so a recycled holder never keeps the previous item's color.
        checkableView.getCustomView().setBackground(
                new ColorDrawable(ContextCompat.getColor(checkableView.getContext(), accentColor.getColor())));
        // Set on every bind, checked or not, so a recycled item drops an old checkmark.
        checkableView.setChecked(viewModel.isChecked());
        // Replaced on every bind so a click listener reads the enum of the current position, not
        // of an earlier one.
        checkableView.setTag(accentColor);
    }
}
