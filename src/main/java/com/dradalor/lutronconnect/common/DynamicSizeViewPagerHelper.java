/*
 * Builds ViewPagers that call the helper's single listener once, after their first measure pass,
 * so a caller learns when the pager has been sized. Every pager made by the same helper reports to
 * whichever listener was set last through setDelegate.
 */
package com.dradalor.lutronconnect.common;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

public class DynamicSizeViewPagerHelper {
    public interface DynamicSizeViewPagerListener {
        void viewPagerSizeMeasured();
    }

    private DynamicSizeViewPagerListener mListener;

    public ViewPager getDynamicSizeViewPager(Context context) {
        return new ViewPager(context) {
            boolean drawView;

            {
                drawView = true;
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                // The flag belongs to each pager instance, so later measure passes stay silent.
                // setDelegate must have been called before the first measure.
                if (drawView) {
                    drawView = false;

                    mListener.viewPagerSizeMeasured();
                }
            }
        };
    }

    public void setDelegate(DynamicSizeViewPagerListener delegate) {
        mListener = delegate;
    }
}
