/*
 * Pairs a section title string with an arbitrary typed payload, both set and read through plain
 * accessors.
 */
package com.dradalor.uicomponents.viewmodels;

public class SectionViewModel<T> {
    private String mTitle;
    private T mData;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String s) {
        this.mTitle = s;
    }

    public T getData() {
        return mData;
    }

    public void setData(T tag) {
        this.mData = tag;
    }
}
