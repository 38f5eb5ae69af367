/*
 * Builds picker rows for timeclock event types, showing each choice's title and a subtitle capped
 * at two lines. A TitleSubtitleView serves as the row itself, so no tag-based holder is needed.
 */
package com.dradalor.lutronconnect.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dradalor.lutronconnect.common.adapter.viewmodel.TimeclockEventTypeChoiceViewModel;
import com.dradalor.uicomponents.views.TitleSubtitleView;

import java.util.List;

/**
 * Adapter for timeclock event type picker.
 */

public class TimeclockEventTypePickerAdapter extends ArrayAdapter<TimeclockEventTypeChoiceViewModel> {

    private static final int SUBTITLE_MAX_LINES = 2;

    public TimeclockEventTypePickerAdapter(final Context context, final List<TimeclockEventTypeChoiceViewModel> data) {
        super(context, 0, data);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        TitleSubtitleView viewHolder;
        // Subtitle visibility and line limit are set only when the view is created; recycled views
        // keep them.
        if (convertView == null) {
            viewHolder = new TitleSubtitleView(parent.getContext());
            viewHolder.setSubtitle1Visibility(View.VISIBLE);
            viewHolder.setSubTitle1MaxLines(SUBTITLE_MAX_LINES);
        } else {
            viewHolder = (TitleSubtitleView) convertView;
        }

        final TimeclockEventTypeChoiceViewModel model = getItem(position);
        // A null item leaves whatever text a recycled view last showed.
        if (model != null){
            viewHolder.setTitle(model.getTitle());
            viewHolder.setSubtitle1(model.getSubTitle());
        }

        return viewHolder;
    }
}
