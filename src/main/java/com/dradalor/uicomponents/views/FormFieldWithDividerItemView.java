/*
 * A vertical form row inflated from a layout resource, made of a label, an EditText for the value,
 * a short divider and an asterisk that marks a required field. The child views are looked up once
 * in initView, and every setter afterwards writes straight to one of them. All setters therefore
 * need initView to have run, which both constructors ensure.
 */
package com.dradalor.uicomponents.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.uicomponents.R;

/***
 * This view can be use for create form like view.
 *
 */
public class FormFieldWithDividerItemView extends LinearLayout {
    private static final String ASTERISK_SYMBOL = "*";
    private TextView mTvFormItemLabel;
    private EditText mEtFormItemValue;
    private View mViewDivider;
    private TextView mTvMandatoryIndicator;

    public FormFieldWithDividerItemView(final Context context) {
        this(context, null);
    }

    public FormFieldWithDividerItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflate the layout of the form item.
        LayoutInflater.from(getContext()).inflate(R.layout.form_field_item_view, this);
        setOrientation(LinearLayout.VERTICAL);

        mTvFormItemLabel = (TextView) findViewById(R.id.tv_form_item_label);
        mEtFormItemValue = (EditText) findViewById(R.id.et_form_item_value);
        mViewDivider = findViewById(R.id.short_divider);
        mTvMandatoryIndicator = (TextView) findViewById(R.id.tv_mandatory_indicator);
        // The asterisk text is fixed here, and isFieldMandatory decides whether it shows.
        mTvMandatoryIndicator.setText(ASTERISK_SYMBOL);
    }

    public void setFormItemLabelText(final CharSequence label) {
        mTvFormItemLabel.setText(label);
    }

    public void setFormItemValueHint(final CharSequence hint) {
        mEtFormItemValue.setHint(hint);
    }

    public String getFormItemValue() {
        return mEtFormItemValue.getText().toString();
    }

    /**
     * GONE removes the divider's space entirely.
     */
    public void showDivider(final boolean shouldShowDivider) {
        mViewDivider.setVisibility(shouldShowDivider ? VISIBLE : GONE);
    }

    /**
     * INVISIBLE rather than GONE keeps the asterisk's space in the layout whether or not it shows.
     */
    public void isFieldMandatory(final boolean isFieldMandatory) {
        mTvMandatoryIndicator.setVisibility(isFieldMandatory ? VISIBLE : INVISIBLE);
    }

    public void setFormItemInputType(final int formItemInputType) {
        mEtFormItemValue.setInputType(formItemInputType);
    }

    public void fieldInFocus() {
        mEtFormItemValue.requestFocus();
    }

    /**
     * Sizes are raw pixels, not sp, so a value from Resources.getDimension can be passed straight
     * in. The value and mandatory-indicator size setters below use the same unit.
     */
    public void setFormItemLabelTextSize(final float size) {
        mTvFormItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setFormItemValueTextSize(final float size) {
        mEtFormItemValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setMandatoryIndicatorTextSize(final float size) {
        mTvMandatoryIndicator.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setFormItemLabelTextColor(final int color) {
        mTvFormItemLabel.setTextColor(color);
    }

    public void setFormItemValueTextColor(final int color) {
        mEtFormItemValue.setTextColor(color);
    }

}
