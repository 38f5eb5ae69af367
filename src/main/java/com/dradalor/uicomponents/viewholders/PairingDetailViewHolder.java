/*
 * Holds one list row's three text views, looked up once by ID when the holder is built. Binding
 * code then sets the title and two subtitle lines through the getters without searching the view
 * tree again.
 */
package com.dradalor.uicomponents.viewholders;

import android.view.View;
import android.widget.TextView;

import com.dradalor.uicomponents.R;
import com.dradalor.uicomponents.views.CommonViewHolder;

public class PairingDetailViewHolder extends CommonViewHolder {
    private final TextView mTvTitle;
    private final TextView mTvSubtitle1;
    private final TextView mTvSubtitle2;

    public PairingDetailViewHolder(View itemView) {
        super(itemView);

        mTvTitle = itemView.findViewById(R.id.tv_title);
        mTvSubtitle1 = itemView.findViewById(R.id.tv_subtitle1);
        mTvSubtitle2 = itemView.findViewById(R.id.tv_subtitle2);
    }

    public TextView getTitleView() {
        return mTvTitle;
    }

    public TextView getSubtitle1View() {
        return mTvSubtitle1;
    }

    public TextView getSubtitle2View() {
        return mTvSubtitle2;
    }
}
