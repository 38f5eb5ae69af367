/*
 * Shows integration names as a bulleted list, one TextView row per integration, with the bullet
 * drawn by a span laid over the name text.
 */
package com.dradalor.lutronconnect.common.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.BulletSpanWithRadius;
import com.dradalor.sharedutils.integrations.interfaces.IIntegration;
import com.dradalor.uicomponents.adaptors.BaseRecyclerViewAdapter;
import com.dradalor.uicomponents.views.CommonViewHolder;

import java.util.List;

/**
 * Adapter to bind Integration names to the Recyclerview
 */

public class JITIntegrationRecyclerAdapter extends BaseRecyclerViewAdapter<CommonViewHolder, IIntegration> {

    /**
     * Constructor.
     *
     * @param modeList the data list
     */
    public JITIntegrationRecyclerAdapter(List<IIntegration> modeList) {
        super(modeList);
    }

    @Override
    public CommonViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Rows are built in code: full width, with the large spacing as right padding and the
        // small spacing as bottom padding between bullets.
        Context context = parent.getContext();
        int extraLargeSpacing = context.getResources().getDimensionPixelOffset(R.dimen.large);
        int bulletTitleSpacing = context.getResources().getDimensionPixelOffset(R.dimen.small);
        int fontSize = context.getResources().getDimensionPixelSize(R.dimen.text_normal);
        TextView bulletText = new TextView(context);
        bulletText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        bulletText.setPadding(0,0,extraLargeSpacing,bulletTitleSpacing);
        // getDimensionPixelSize already returns pixels, so the size is set in pixel units to avoid
        // scaling it a second time.
        bulletText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        return new CommonViewHolder(bulletText);
    }

    @Override
    public void onBindViewHolderOverload(CommonViewHolder holder, IIntegration iIntegration, int position) {
        TextView textView = (TextView) holder.itemView;
        Resources resources = textView.getContext().getResources();

        // The bullet span covers the whole name, from 0 to its length, with radius and gap taken
        // from dimension resources. An empty name gives a zero-length span.
        SpannableString text = new SpannableString(iIntegration.getName());
        BulletSpanWithRadius span = new BulletSpanWithRadius(resources.getDimensionPixelSize(R.dimen.bullet_radius),
                resources.getDimensionPixelSize(R.dimen.bullet_gap_width));
        text.setSpan(span, 0, iIntegration.getName().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(text); //set String

    }
}
