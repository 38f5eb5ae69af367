/*
 * Base adapter for scene-selection rows. getView inflates the scene item layout for each new row
 * view, tints the info icon with the theme's accent color, and stores a SceneSelectionViewHolder
 * in the view tag. Every call, on a new or a recycled view, attaches the info-icon listener and
 * then passes the holder to the subclass's onBindView. Subclasses supply data through setItems.
 * The base getCount returns 0, so rows appear only when a subclass overrides it.
 */
package com.dradalor.lutronconnect.widget.buttonlistview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.GeofenceSceneSelectionActivity;
import com.dradalor.lutronconnect.common.sceneselection.SceneSelectionViewHolder;
import com.dradalor.uicomponents.utils.ViewUtils;

import java.util.List;

public abstract class ButtonAdapter  extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final GeofenceSceneSelectionActivity.InfoIconClickListener mInfoListener;

    public ButtonAdapter(Context context, GeofenceSceneSelectionActivity.InfoIconClickListener infoListener) {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInfoListener = infoListener;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SceneSelectionViewHolder viewHolder;

        // Tinting and holder creation happen only for freshly inflated views; a recycled view is
        // expected to carry its holder in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_scene_item, parent, false);

            // The cast requires the inflated view's context to be an Activity.
            final Drawable infoIcDrawable = ViewUtils.multiplyWithColor(ContextCompat.getDrawable(convertView.getContext(), R.drawable.ic_info),
                    ViewUtils.getColorFromAttributes((Activity) convertView.getContext(),
                            R.attr.colorAccent));
            ((ImageView) convertView.findViewById(R.id.scene_select_info)).setImageDrawable(infoIcDrawable);

            viewHolder = new SceneSelectionViewHolder((TextView) convertView.findViewById(R.id.scene_name_tv),
                    (ImageView) convertView.findViewById(R.id.scene_select_checkbox),
                    (ImageView) convertView.findViewById(R.id.scene_select_info),
                    convertView.findViewById(R.id.view_separator));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SceneSelectionViewHolder) convertView.getTag();
        }

        // Set on every bind, so a recycled row always reports to this adapter's listener.
        viewHolder.setInfoListener(mInfoListener);
        onBindView(viewHolder, position);

        return convertView;
    }

    protected abstract void onBindView(final SceneSelectionViewHolder viewHolder, final int position);

    /**
     * Replaces the rows to show; DeviceAdapter calls it with one device's buttons before attaching
     * this adapter to that device's list.
     */
    public abstract void setItems(final List<?> deviceGroupList);
}
