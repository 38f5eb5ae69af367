/*
 * A vertical, centred view that shows a thermostat temperature in either a full or a collapsed
 * layout. The constructor inflates the layout, finds the temperature and subtext views, and
 * applies the layout for the current collapsed flag. setCollapsed changes that flag and applies
 * the layout again. setTemperature reads the same flag to decide which view gets the text, so
 * after switching modes the temperature must be set again to appear in the right place.
 */
package com.dradalor.lutronconnect.widget.status;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.uicomponents.utils.ViewUtils;

public class StatusBarThermostatView extends LinearLayout {
    protected TextView mTempTextView = null;
	protected TextView mSubTextView = null;
    /**
     * Starts false, so the constructor's initView call builds the full layout.
     */
    private boolean isCollapsed = false;

	public StatusBarThermostatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.status_bar_thermostat_view, this);

		mTempTextView = (TextView) findViewById(R.id.temp_text_view);
		mSubTextView = (TextView) findViewById(R.id.sub_text_view);

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);

        initView();
	}

	public StatusBarThermostatView(Context context) {
		this(context, null);
	}

    private void initView() {
        // Collapsed hides the temperature view and makes the subtext small but leaves its text as
        // it was. Expanded shows the temperature and resets the subtext to the plain label, which
        // drops any temperature the collapsed mode put there.
        if (isCollapsed) {
            mTempTextView.setVisibility(GONE);
            GUIHelper.setTextSize(getContext(), mSubTextView, R.dimen.text_small);
        } else {
            mTempTextView.setVisibility(VISIBLE);
            mSubTextView.setText(getContext().getString(R.string.currently));
            GUIHelper.setTextSize(getContext(), mSubTextView, R.dimen.text_extra_large);
        }
    }

	public void setTemperature(String temperature) {
        // The flag is read on each call, not remembered per value, so a temperature set before
        // setCollapsed stays in the view it went to first.
        if (isCollapsed)    // Mini status bar
        {
            String currentlyString = getContext().getString(R.string.currently);
            // Joins the label and the temperature with one space, so the subtext reads as the
            // label followed by the value.
            mSubTextView.setText(currentlyString + " " + temperature);
        } else {
            mTempTextView.setText(temperature);
        }
	}

    public void setCollapsed(boolean shouldShowMini) {
        isCollapsed = shouldShowMini;
        initView();
    }

    public void setTemperatureTextColor(int id) {
        if (mTempTextView != null) {
            mTempTextView.setTextColor(ViewUtils.getColor(getContext(), id));
        }
    }

    public void setSubtextColor(int id) {
        if (mSubTextView != null) {
            mSubTextView.setTextColor(ViewUtils.getColor(getContext(), id));
        }
    }

    public void setSubtextTextSize(float textSize) {
        mSubTextView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
