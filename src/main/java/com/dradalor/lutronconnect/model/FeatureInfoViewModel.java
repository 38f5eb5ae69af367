/*
 * Holds the image resource id, title and detail text of a feature description as read-only values
 * that are set once in the constructor.
 */
package com.dradalor.lutronconnect.model;

public class FeatureInfoViewModel {

    private int mImgResId;
    private String mTitle;
    private String mDetail;

    public FeatureInfoViewModel(final int imageResource,
                                final String title, final String detail) {
        mImgResId = imageResource;
        mTitle = title;
        mDetail = detail;
    }

    public int getImageResource() {
        return mImgResId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDetail() {
        return mDetail;
    }

}
