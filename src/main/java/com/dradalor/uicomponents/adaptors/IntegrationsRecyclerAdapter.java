/*
 * Backs a sectioned list with the base adapter, which flattens the map into section rows and child
 * rows and asks this class to build and bind each kind. Both kinds use the same full-width
 * TitleSubtitleView, so each bind sets every part of the row it relies on.
 */
package com.dradalor.uicomponents.adaptors;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.uicomponents.viewmodels.IntegrationViewModel;
import com.dradalor.uicomponents.views.CommonViewHolder;
import com.dradalor.uicomponents.views.TitleSubtitleView;

import java.util.List;
import java.util.Map;

/**
 * Lists the connected integrations under their section titles. Each integration row shows its
 * name and description and is tagged with its IntegrationViewModel, which click listeners read.
 */
public class IntegrationsRecyclerAdapter extends SectionedBaseRecyclerViewAdapter<CommonViewHolder,
        CommonViewHolder, String, IntegrationViewModel> {

    /**
     * Rows follow the map's iteration order, and a null map gives an empty list.
     */
    public IntegrationsRecyclerAdapter(Map<String, List<IntegrationViewModel>> data) {
        super(data);
    }

    @Override
    public CommonViewHolder getSectionViewHolder(ViewGroup parent) {
        return new CommonViewHolder(newTitleSubtitleRow(parent));
    }

    @Override
    public CommonViewHolder getChildViewHolder(ViewGroup parent) {
        return new CommonViewHolder(newTitleSubtitleRow(parent));
    }

    @Override
    public void onBindSectionViewHolder(CommonViewHolder holder, String title) {
        // The cast holds because both holder factories wrap a TitleSubtitleView row.
        TitleSubtitleView row = (TitleSubtitleView) holder.itemView;
        row.setTitle(title);
        row.setSubtitle1Visibility(View.GONE);
        row.setSubtitle2Visibility(View.GONE);
    }

    @Override
    public void onBindChildViewHolder(CommonViewHolder holder, IntegrationViewModel integration) {
        TitleSubtitleView row = (TitleSubtitleView) holder.itemView;
        row.setTitle(integration.getName());
        row.setSubtitle1(integration.getDescription());
        row.setSubtitle2Visibility(View.GONE);
        // The tag is replaced on each bind, so a recycled row carries the integration it currently
        // shows.
        row.setTag(integration);
    }
}
