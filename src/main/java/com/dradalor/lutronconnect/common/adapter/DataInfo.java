package com.dradalor.lutronconnect.common.adapter;

/**
 * One row of a sectioned list: either a section header, of type S, or a child item of a section,
 * of type C. {@link #getData()} gives the row's object; callers tell the two kinds apart by type.
 *
 * @param <S> the type of the section headers
 * @param <C> the type of the child items
 */
public class DataInfo<S, C> {

    /**
     * S and C are not checked; the object is stored as given, so callers test it with instanceof.
     */
    private final Object mData;

    public DataInfo(final Object data) {
        mData = data;
    }

    public Object getData() {
        return mData;
    }
}
