package com.dradalor.lutronconnect.helper;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Helper that supplies the view for each page of a ViewPager.
 */
public abstract class ViewPagerHelper {

    private Context mContext;

    public void setContext(@NonNull Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Returns the view to show for the given page index.
     */
    public abstract View getViewForPage(int page);

    /**
     * Cleans up the given page. The default implementation just invokes
     * cleanup(pageNumber) on the helper.
     */
    public void cleanup(int pageNumber, View view) {
        cleanup(pageNumber);
    }

    /**
     * Frees resources held for one page.
     */
    public abstract void cleanup(int pageNumber);

    /**
     * Frees resources held for all pages.
     */
    public abstract void cleanup();
}
