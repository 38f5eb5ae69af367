package com.dradalor.lutronconnect.common;

import com.google.android.material.appbar.AppBarLayout;

/**
 * A decorator for {@link AppBarLayout.OnOffsetChangedListener} which forwards a call to
 * {@link AppBarLayout.OnOffsetChangedListener#onOffsetChanged(AppBarLayout, int)} only when the
 * vertical offset or the height of the AppBarLayout differs from the previous call.
 */
public class OffsetActuallyChangedDecorator implements AppBarLayout.OnOffsetChangedListener {

    private AppBarLayout.OnOffsetChangedListener onOffsetChangedListener;
    /**
     * Starting both at -1 means the first call always forwards, since a real layout height is
     * never negative.
     */
    private int mLastVerticalOffset = -1;
    private int mLastVerticalHeight = -1;

    public OffsetActuallyChangedDecorator(AppBarLayout.OnOffsetChangedListener onOffsetChangedListener) {
        this.onOffsetChangedListener = onOffsetChangedListener;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        // Height is read on every call so that a re-layout at the same offset is still passed on.
        if(hasVerticalOffsetChanged(verticalOffset, appBarLayout.getHeight())){
            onOffsetChangedListener.onOffsetChanged(appBarLayout, verticalOffset);
        }
    }

    private boolean hasVerticalOffsetChanged(int newVerticalOffset, int newVerticalHeight) {
        // A call is dropped only when both offset and height match; a height change alone still
        // forwards, e.g. offset 0 with height 200 after 0 with 180.
        boolean newValuesEqualOldValues = (mLastVerticalOffset == newVerticalOffset)
                && (mLastVerticalHeight == newVerticalHeight);
        if(newValuesEqualOldValues) return false;

        // keep reference to the newly used values for next comparison
        mLastVerticalOffset = newVerticalOffset;
        mLastVerticalHeight = newVerticalHeight;
        return true;
    }
}
