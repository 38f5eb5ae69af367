/*
 * Error display built from an inflated layout: a title, a reason line and a vertical list of
 * actions whose adapter the caller supplies. The setters only forward values to those child views.
 */
package com.dradalor.uicomponents.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.uicomponents.R;

public class ProblemView extends FrameLayout {

    private TextView mTvTitle;
    private TextView mTvReason;
    private RecyclerView mRvActions;

    public ProblemView(Context context) {
        this(context, null);
    }

    public ProblemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.problem_view, this);

        mTvTitle = findViewById(R.id.tv_title);
        mTvReason = findViewById(R.id.tv_reason);
        mRvActions = findViewById(R.id.action_recycler);

        // LinearLayoutManager's default orientation is vertical, so the actions stack one per row.
        mRvActions.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setReason(String reason) {
        mTvReason.setText(reason);
    }

    public void setActionAdapter(RecyclerView.Adapter adapter) {
        mRvActions.setAdapter(adapter);
    }

    /**
     * The error drawable sits above the title text. Passing false clears all four compound
     * drawables of the title, not just the top one.
     */
    public void showErrorIcon(boolean isVisible) {
        if (isVisible) {
            mTvTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error, 0, 0);
        } else {
            mTvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }
}
