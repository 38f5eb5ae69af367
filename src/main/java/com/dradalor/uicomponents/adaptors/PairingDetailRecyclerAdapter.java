package com.dradalor.uicomponents.adaptors;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.uicomponents.viewholders.PairingDetailViewHolder;
import com.dradalor.uicomponents.viewmodels.IntegrationPairingEventViewModel;
import com.dradalor.uicomponents.viewmodels.SectionViewModel;
import com.dradalor.uicomponents.views.TitleSubtitleView;

import java.util.List;
import java.util.Map;

/**
 * Details of one integration: each section row shows its title with its value (e.g. the type or
 * the description) below, followed by the pairing events of that section (device name, device id
 * and when it was paired).
 */
public class PairingDetailRecyclerAdapter extends SectionedBaseRecyclerViewAdapter<PairingDetailViewHolder,
        PairingDetailViewHolder, SectionViewModel<String>, IntegrationPairingEventViewModel> {

    public PairingDetailRecyclerAdapter(Map<SectionViewModel<String>, List<IntegrationPairingEventViewModel>> data) {
        super(data);
    }

    @Override
    public PairingDetailViewHolder getSectionViewHolder(ViewGroup parent) {
        return new PairingDetailViewHolder(newTitleSubtitleRow(parent));
    }

    @Override
    public PairingDetailViewHolder getChildViewHolder(ViewGroup parent) {
        return new PairingDetailViewHolder(newTitleSubtitleRow(parent));
    }

    @Override
    public void onBindSectionViewHolder(PairingDetailViewHolder holder, SectionViewModel<String> section) {
        holder.getTitleView().setText(section.getTitle());
        // A section without data, null or empty, shows its title alone.
        setText(holder.getSubtitle1View(), section.getData());
        holder.getSubtitle2View().setVisibility(View.GONE);
    }

    @Override
    public void onBindChildViewHolder(PairingDetailViewHolder holder, IntegrationPairingEventViewModel pairing) {
        holder.getTitleView().setText(pairing.getDisplayName());
        setText(holder.getSubtitle1View(), pairing.getDeviceUID());
        // setText sets the visibility on every bind, so a recycled row does not keep an earlier
        // hidden subtitle.
        setText(holder.getSubtitle2View(), pairing.getTimestampDetails());
    }

    /** Shows the text, or hides the view when there is none. */
    private static void setText(android.widget.TextView view, String text) {
        view.setText(text);
        // Null and empty are treated alike: the view is hidden in both cases.
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
