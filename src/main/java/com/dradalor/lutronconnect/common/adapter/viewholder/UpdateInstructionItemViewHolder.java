/*
 * Holds the step-title and instruction text views of one update-instruction list row. The views
 * are looked up once in the constructor, so an adapter can fill them on each bind without
 * searching the layout again.
 */
package com.dradalor.lutronconnect.common.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.uicomponents.views.CommonViewHolder;

/**
 * ViewHolder for a single update instruction step.
 */
public class UpdateInstructionItemViewHolder extends CommonViewHolder {

    private TextView mTvStepTitle;
    private TextView mTvInstruction;

    /**
     * The layout passed in must contain the tv_step and tv_update_instruction ids, or the matching
     * getter returns null.
     */
    public UpdateInstructionItemViewHolder(View view) {
        super(view);
        mTvStepTitle = (TextView) view.findViewById(R.id.tv_step);
        mTvInstruction = (TextView) view.findViewById(R.id.tv_update_instruction);
    }

    public TextView getStepTitleView() {
        return mTvStepTitle;
    }

    public TextView getInstructionView() {
        return mTvInstruction;
    }
}
