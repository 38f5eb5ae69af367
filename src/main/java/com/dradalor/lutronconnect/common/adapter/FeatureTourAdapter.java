/*
 * Pages a list of feature-tour entries in a ViewPager, each page inflated from item_feature_tour
 * with an image, a title and a description. instantiateItem adds the inflated view to the
 * container and returns that same view as the page key. That is why isViewFromObject compares by
 * identity and destroyItem casts the key back to a View to remove it.
 */
package com.dradalor.lutronconnect.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.model.FeatureInfoViewModel;

import java.util.List;

public class FeatureTourAdapter extends PagerAdapter {
    private final List<FeatureInfoViewModel> mTourDetails;

    public FeatureTourAdapter(final List<FeatureInfoViewModel> tourDetails) {
        // The list is kept by reference, so the page count follows its size whenever getCount is
        // called.
        mTourDetails = tourDetails;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        final FeatureInfoViewModel tourDetail = mTourDetails.get(position);
        // Inflating with attachToRoot false lets the view be added explicitly below, as the pager
        // expects.
        View itemView = LayoutInflater.from(collection.getContext()).inflate(R.layout.item_feature_tour, collection, false);

        ImageView img = (ImageView) itemView.findViewById(R.id.iv_feature);
        TextView title = (TextView) itemView.findViewById(R.id.tv_title);
        TextView detail = (TextView) itemView.findViewById(R.id.tv_description);
        img.setImageResource(tourDetail.getImageResource());
        title.setText(tourDetail.getTitle());
        detail.setText(tourDetail.getDetail());

        collection.addView(itemView);
        return itemView;
    }

    @Override
    public int getCount() {
        return mTourDetails.size();
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
