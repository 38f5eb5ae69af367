/*
 * Builds and styles the HVAC option buttons: text color lists and background drawables are
 * prepared once per helper, and a button switches between active and inactive looks by swapping
 * both. getButton makes a borderless, centred, fixed-size button with RecyclerView layout params,
 * starting in the inactive look.
 */
package com.dradalor.lutronconnect.common.adapter.hvac;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.uicomponents.utils.ViewUtils;

public class HvacDetailViewHelper {
    private final ColorStateList inactiveTextColorSelector;
    private final ColorStateList activeTextColorSelector;
    private final Drawable mActiveButton;
    private final Drawable mInactiveButton;

    /**
     * The context is cast to Activity to resolve theme attributes, so passing any other context
     * type throws a ClassCastException.
     */
    public HvacDetailViewHelper(final Context context) {
        final Activity activity = (Activity) context;

        final int activeColor = ViewUtils.getColorFromAttributes(activity, R.attr.colorAccent);
        final int inActiveColor = GeneralHelper.getColorForContext(R.color.inactive_button, context);
        // Entries are matched in order and the empty set matches any state, so the pressed entry
        // must come first; here pressed gives the inactive color and every other state the accent
        // color.
        final int[][] colorStateList = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}};
        final int[] colorStateColors = new int[]{inActiveColor, activeColor};
        inactiveTextColorSelector = new ColorStateList(colorStateList, colorStateColors);

        final int[][] activeColorStateList = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}};
        // Same state order with the two colors swapped, so pressed gives the accent color and
        // other states the inactive color.
        final int[] activeColorStateColors = new int[]{activeColor, inActiveColor};
        activeTextColorSelector = new ColorStateList(activeColorStateList, activeColorStateColors);

        mActiveButton = ContextCompat.getDrawable(context, R.drawable.hvac_button_shape_inactive);
        mInactiveButton = ContextCompat.getDrawable(context, R.drawable.hvac_button_shape_inactive);
        // The accent tint goes on mActiveButton and the inactiveIconColor multiply on
        // mInactiveButton; the two set methods pass these two drawables to the selector in
        // opposite order.
        GUIHelper.colorDrawableWithAccentColor(context, mActiveButton);
        ViewUtils.multiplyWithColorAttribute(activity, mInactiveButton, R.attr.inactiveIconColor);
    }

    void setButtonActiveState(final Button button) {
        button.setTextColor(activeTextColorSelector);
        button.setBackground(ViewUtils.getSelector(mInactiveButton, mActiveButton));
    }

    public void setButtonInactiveState(final Button button) {
        button.setTextColor(inactiveTextColorSelector);
        button.setBackground(ViewUtils.getSelector(mActiveButton, mInactiveButton));
    }

    Button getButton(final Context context) {
        final Button button = new AppCompatButton(context, null, android.R.attr.borderlessButtonStyle);
        setButtonInactiveState(button);

        final int buttonHeight = context.getResources().getDimensionPixelSize(R.dimen.hvac_button_shape_height);
        final int buttonWidth = context.getResources().getDimensionPixelSize(R.dimen.hvac_button_shape_width);

        // RecyclerView.LayoutParams suits these buttons to a RecyclerView, as in
        // HvacBaseModeAdapter; only the left and bottom margins are set.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(buttonWidth, buttonHeight);
        layoutParams.setMargins(context.getResources().getDimensionPixelSize(R.dimen.margin_extra_extra_small),
                0, 0, context.getResources().getDimensionPixelSize(R.dimen.small));

        button.setGravity(Gravity.CENTER);
        button.setLayoutParams(layoutParams);
        button.setMaxLines(2);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_normal));

        return button;
    }
}
