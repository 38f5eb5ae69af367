/*
 * A vertical LinearLayout that adds one child per adapter item all at once, with no scrolling of
 * its own. Child views are cached by index and handed back to the adapter as convertView whenever
 * the contents are rebuilt.
 */
package com.dradalor.lutronconnect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class UnScrollableListView extends LinearLayout {

    private ListAdapter mAdapter;

    private final List<View> mReusableViews = new ArrayList<>();

    public UnScrollableListView(Context context) {
        super(context);
    }

    public UnScrollableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnScrollableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * The adapter must be non-null, because fillContents reads its count at once; the children are
     * built immediately, not at layout time.
     */
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;

        setOrientation(LinearLayout.VERTICAL);

        fillContents();
    }

    private void fillContents() {
        removeAllViews();

        final int count = mAdapter.getCount();

        final int recycledCount = mReusableViews.size();

        // Example: a first fill of 3 rows creates and caches views 0–2. A later fill of 5 passes
        // cached views 0–2 as convertView and caches the new views 3–4. A fill of 2 then reuses
        // views 0–1 and keeps all five cached.
        for (int cRow = 0; cRow < count; cRow++) {
            View view = null;

            if(cRow < recycledCount)
                view = mReusableViews.get(cRow);

            view = mAdapter.getView(cRow, view, this);

            if(cRow >= recycledCount)
                mReusableViews.add(view);

            addView(view);
        }
    }
}
