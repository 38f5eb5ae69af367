package com.dradalor.lutronconnect.common.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dradalor.lutronconnect.helper.ViewPagerHelper;

/**
 * Pager adapter that obtains its page views from a {@link ViewPagerHelper}.
 */
public class DradalorPagerAdapter extends PagerAdapter {

    /**
     * Interface used to control pager content.
     */
    private final ViewPagerHelper mHelper;

    /**
     * The adapter holds no data of its own; the page count is only what setCount last set, and it
     * starts at 0. After changing it, call notifyDataSetChanged so the pager picks up the new
     * count.
     */
    private int mPageCount;

    /**
     * Constructor.
     *
     * @param vph The helper providing and cleaning up page views.
     */
    public DradalorPagerAdapter(ViewPagerHelper vph) {
        mHelper = vph;
    }

    /**
     * Gets the page count.
     * @return Returns the page count.
     */
    @Override
    public int getCount() {
        return this.mPageCount;
    }

    /**
     * Sets the page count.
     */
    public void setCount(int count) {
        this.mPageCount = count;
    }

    /**
     * Instantiates the item.
     * @param collection The view group collection.
     * @param position The position of the item.
     * @return the item.
     */
    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // The page view comes from the helper, is added to the container and is returned as the
        // page key; isViewFromObject depends on the view being its own key.
        View pageView = mHelper.getViewForPage(position);
        collection.addView(pageView);
        return pageView;
    }

    /**
     * Destroys the item.
     * @param collection The view group collection.
     * @param position The position of the item.
     * @param view The view associated with the item.
     */
    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        View pageViewToDestroy = (View) view;
        // The helper cleans up before the view is taken out of the container.
        mHelper.cleanup(position, pageViewToDestroy);
        collection.removeView(pageViewToDestroy);
    }

    /**
     * Gets the position of the item.
     * @param object The object.
     * @return Always {@link #POSITION_NONE}, so pages are recreated on every data change.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Returns true if the view is from the object.
     * @param view The view
     * @param object The object
     * @return A boolean if the view is from the object.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Saves the state.
     * @return Always null; no state is saved.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
