/*
 * Lists Sonos favorites as stations by name and marks with a checkmark the one whose href equals
 * the station id given at construction. Rows are recycled through a holder kept in the view tag.
 */
package com.dradalor.lutronconnect.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.model.sonos.SonosFavorite;

import java.util.List;

/**
 * Adapter for Sonos Stations.
 */
public class SonosStationsAdapter extends ArrayAdapter<SonosFavorite> {
    /**
     * Compared with each favorite's href; it is final, so showing a different selection means
     * building a new adapter.
     */
    private final String mSelectedStationId;


    public SonosStationsAdapter(final Context context, final List<SonosFavorite> data, String stationId) {
        super(context, 0, data);
        this.mSelectedStationId = stationId;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View currentView;
        FavoriteViewHolder speakerViewHolder;
        if (convertView == null) {
            currentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sonos_stations, parent, false);
            speakerViewHolder = new FavoriteViewHolder();
            speakerViewHolder.mTvStationName = currentView.findViewById(R.id.tv_station_name);
            speakerViewHolder.mIvCheckmark = currentView.findViewById(R.id.iv_checkmark);
            currentView.setTag(speakerViewHolder);
        } else {
            currentView = convertView;
            speakerViewHolder = (FavoriteViewHolder) currentView.getTag();

        }

        final SonosFavorite sonosFavorite = getItem(position);
        // The checkmark uses INVISIBLE rather than GONE, so its space is kept and names line up
        // whether marked or not; it is set on every bind so a recycled row doesn't keep an old
        // mark.
        final int visible = !mSelectedStationId.equals(sonosFavorite.getHref()) ? View.INVISIBLE : View.VISIBLE;
        speakerViewHolder.mIvCheckmark.setVisibility(visible);
        speakerViewHolder.mTvStationName.setText(sonosFavorite.getName());
        return currentView;
    }

    private static class FavoriteViewHolder {
        private TextView mTvStationName;
        private ImageView mIvCheckmark;
    }
}
