/*
 * Supplies default dashboard photo cells: the constructor loads drawable ids from
 * DefaultPhotosDashboard, getView inflates or reuses a cell and shows the drawable for its
 * position, and a tap reports that position to the listener.
 */
package com.dradalor.lutronconnect.common;

import android.app.Activity;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dradalor.lutronconnect.R;

public class SelectDefaultPhotoAdapter extends BaseAdapter {

    private final SparseIntArray mPhotos;
    private final Activity mActivity;
    private final OnClickDefaultPhotoListener mListener;

    public SelectDefaultPhotoAdapter(Activity activity, OnClickDefaultPhotoListener listener) {
        this.mActivity = activity;
        this.mListener = listener;
        mPhotos = new DefaultPhotosDashboard().getDefaultPhotos();
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    @Override
    public Object getItem(int i) {
        // SparseIntArray.get looks up a key, not an index, so positions map to photos only when
        // the keys run from 0 to size-1; a missing key returns 0.
        return mPhotos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // Inflates only when no recycled view is given; the ViewHolder stored as the tag saves the
        // findViewById call on reuse.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.default_photo_dashboard_cell, viewGroup, false);
            holder.defaultPhoto = (ImageView) view.findViewById(R.id.photo_dashboard);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.defaultPhoto.setImageResource(mPhotos.get(position));

        // The listener is set on every bind, so a recycled cell reports its current position; a
        // null listener makes taps do nothing.
        holder.defaultPhoto.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClickDefaultPhoto(position);
            }
        });

        return view;
    }

    class ViewHolder {
        ImageView defaultPhoto;
    }

    public interface OnClickDefaultPhotoListener {

        void onClickDefaultPhoto(int position);
    }
}
