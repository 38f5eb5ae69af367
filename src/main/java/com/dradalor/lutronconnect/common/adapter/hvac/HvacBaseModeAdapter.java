/*
 * Shows HVAC options as a row of buttons, one per entry from the subclass's data source, with the
 * entry equal to the subclass's current state drawn active. Buttons are created and styled by one
 * shared HvacDetailViewHelper, and an adapter-wide enabled flag dims and disables every button as
 * rows are bound.
 */
package com.dradalor.lutronconnect.common.adapter.hvac;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.HVACHelper;
import com.dradalor.uicomponents.adaptors.BaseRecyclerViewAdapter;
import com.dradalor.uicomponents.views.CommonViewHolder;

import java.util.List;

public abstract class HvacBaseModeAdapter extends BaseRecyclerViewAdapter<CommonViewHolder, HVACHelper.HvacEnum> {
    /**
     * Label length limit in characters: a 9-character localized label binds with text_tiny, an
     * 8-character one with text_small.
     */
    private static final int MAX_LENGTH_OF_STRING_FOR_ONE_LINE = 8;

    private boolean mEnabled = true;
    final HVACHelper mHVACHelper;
    private final HvacDetailViewHelper mHvacDetailViewHelper;

    protected abstract List<HVACHelper.HvacEnum> getDataSource(final HVACHelper hvacHelper);

    protected abstract HVACHelper.HvacEnum getHvacItemState();

    HvacBaseModeAdapter(final HVACHelper hvacHelper, final Context context) {
        super(null);
        // getDataSource runs here before mHVACHelper is assigned, so implementations must read the
        // passed helper, not the field, which is still null at this point.
        setData(getDataSource(hvacHelper));
        mHVACHelper = hvacHelper;
        mHvacDetailViewHelper = new HvacDetailViewHelper(context);
    }

    @Override
    public CommonViewHolder getViewHolder(final ViewGroup parent, final int viewType) {
        final Context context = parent.getContext();
        final Button button = mHvacDetailViewHelper.getButton(context);
        button.setPadding(0, 0, 0, 0);
        return new CommonViewHolder(button);
    }

    @Override
    public void onBindViewHolderOverload(final CommonViewHolder holder, final HVACHelper.HvacEnum enums, final int position) {
        final Button button = (Button) holder.itemView;
        button.setTag(enums);

        //If String is above a certain length, reduce its text size
        if (button.getContext().getString(enums.getLocalizedString()).length() > MAX_LENGTH_OF_STRING_FOR_ONE_LINE) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, button.getResources().getDimensionPixelSize(R.dimen.text_tiny));
        } else {
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, button.getResources().getDimensionPixelSize(R.dimen.text_small));
        }

        button.setText(enums.getLocalizedString());

        if (getHvacItemState() == enums) {
            mHvacDetailViewHelper.setButtonActiveState(button);
        } else {
            mHvacDetailViewHelper.setButtonInactiveState(button);
        }

        button.setEnabled(mEnabled);
        button.setAlpha(mEnabled ? 1.0f : 0.5f);
    }

    /**
     * Only stores the flag; buttons pick it up when they are next bound, drawn at alpha 0.5 when
     * disabled.
     */
    public void setModeEnabled(final boolean enabled) {
        this.mEnabled = enabled;
    }
}
