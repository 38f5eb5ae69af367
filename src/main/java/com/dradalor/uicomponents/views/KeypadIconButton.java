/*
 * A keypad key with an icon and a label whose text and icon share one color that follows the
 * button's state. initView builds a ColorStateList from a theme attribute and a fixed color
 * resource and gives it to the label. drawableStateChanged applies the same list to the icon as a
 * color filter, so the two change together.
 */
package com.dradalor.uicomponents.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalor.uicomponents.R;
import com.dradalor.uicomponents.utils.ViewUtils;

public class KeypadIconButton extends RelativeLayout {

    private ImageView mIcon;
    private TextView mTextView;
    private ColorStateList mButtonTextColorSelector;

    public KeypadIconButton(Context context) {
        this(context,null);
    }

    public KeypadIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.keypad_icon_button, this, true);

        // getContext() is cast to Activity, so this view must be created with an Activity context.
        int keypadButtonNormalColor = ViewUtils.getColorFromAttributes((Activity) getContext(), R.attr.keypadButtonForegroundColor);
        int keypadButtonInactiveColor = ViewUtils.getColor(getContext(), R.color.inactive_toggle_button_light_color);

        // Rows are matched in order, and the empty set matches any state, so it must come last. A
        // pressed or selected key gets the inactive color, and any other key gets the normal one.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_selected},
                new int[]{},
        };
        int[] colors = new int[]{
                keypadButtonInactiveColor,
                keypadButtonInactiveColor,
                keypadButtonNormalColor,
        };
        mButtonTextColorSelector = new ColorStateList(states, colors);

        mIcon = (ImageView) view.findViewById(R.id.content_image_view);
        mTextView = (TextView) view.findViewById(R.id.content_text_view);
        mTextView.setTextColor(mButtonTextColorSelector);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void setIcon(Drawable image){
        mIcon.setVisibility(VISIBLE);
        mIcon.setImageDrawable(image);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Because the empty state row always matches, the default 0 is never returned here.
        mIcon.setColorFilter(mButtonTextColorSelector.getColorForState(getDrawableState(), 0));
    }

}
