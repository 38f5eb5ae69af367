/*
 * Wraps an EditText in a layout with a clear icon and a progress bar, and reports edits, clear
 * taps, focus changes and editor actions to at most one OnActionListener. The constructor inflates
 * the layout and wires the listeners first, then reads styled attributes and applies them through
 * the setters. Cross icon visibility and text color follow focus: while the field is focused, the
 * icon shows only for non-empty text and the focused color is used; on focus loss the icon hides
 * and the non-focused color applies. Text change reports fire only while the field has focus.
 */
package com.dradalor.uicomponents.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradalor.uicomponents.R;

public class ClearableEditText extends RelativeLayout implements TextView.OnEditorActionListener {

    /**
     * Treated as pixels, because setTextSize applies COMPLEX_UNIT_PX.
     */
    private static final float DEFAULT_TEXT_SIZE = 14;
    private static final int DEFAULT_CROSS_ICON_RES_ID = R.drawable.ic_close_circle;

    private EditText mEdtText;
    private ImageView mImgCross;
    private ProgressBar mProgressBar;

    /**
     * With no listener, no callbacks run and onEditorAction returns false.
     */
    private OnActionListener mActionListener;

    /**
     * The setters below only store these colors; they take effect on the next focus change or on
     * resetTextColor.
     */
    private int mFocusedTxtColor;
    private int mNonFocusedTxtColor;

    public interface OnActionListener {
        void afterTextChanged(String s);
        void onClearClick();
        void onFocusChange(EditText v, boolean hasFocus);
        boolean onEditorAction(int actionId, KeyEvent event);
    }

    public ClearableEditText(final Context context) {
        this(context, null);
    }

    public ClearableEditText(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClearableEditText(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // initView must run first, because initDefaultProperties calls setters that use the fields
        // it fills.
        initView(context);

        initDefaultProperties(context, attrs);
    }

    private void initView(final Context context){
        inflate(context, R.layout.clearable_edittext_view, this);

        mEdtText = findViewById(R.id.edit_text);
        mImgCross = findViewById(R.id.img_cross);
        mProgressBar = findViewById(R.id.text_loading_progress_bar);

        // The listener fields are initialized before the constructor body runs, so they are
        // non-null here.
        mEdtText.addTextChangedListener(mTextWatcher);
        mEdtText.setOnEditorActionListener(this);
        mEdtText.setOnFocusChangeListener(mOnFocusChangeListener);
        mImgCross.setOnClickListener(mOnCrossIconClickListener);
    }

    private void initDefaultProperties(final Context context, final AttributeSet attrs){
        // Every value is read before recycle() below, because the TypedArray cannot be used after
        // it is recycled.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ClearableEditText);

        final boolean isSingleLineText = a.getBoolean(R.styleable.ClearableEditText_singleLine, true);
        // -1 is the sentinel for no length limit.
        int maxTextLength = a.getInt(R.styleable.ClearableEditText_maxLength, -1);

        mFocusedTxtColor = a.getColor(R.styleable.ClearableEditText_focusedTextColor,
                ContextCompat.getColor(context, android.R.color.black));
        mNonFocusedTxtColor = a.getColor(R.styleable.ClearableEditText_nonFocusedTextColor,
                ContextCompat.getColor(context, android.R.color.darker_gray));

        final int textColor = a.getColor(R.styleable.ClearableEditText_textColor,
                ContextCompat.getColor(context, android.R.color.black));
        // getDimension converts the XML dimension to pixels, matching the pixel unit in
        // setTextSize.
        final float textSize = a.getDimension(R.styleable.ClearableEditText_textSize, DEFAULT_TEXT_SIZE);
        final int crossImageResId = a.getResourceId(R.styleable.ClearableEditText_crossImage,
                DEFAULT_CROSS_ICON_RES_ID);

        final String hintString = a.getString(R.styleable.ClearableEditText_hint);

        final int gravity = a.getInt(R.styleable.ClearableEditText_gravity, Gravity.LEFT);

        a.recycle();

        setTextColor(textColor);
        setTextSize(textSize);
        setCrossIcon(crossImageResId);
        // Without a hint attribute, any hint defined in the inflated layout stays.
        if (hintString != null) {
            setHint(hintString);
        }
        if (isSingleLineText) {
            setSingleLine();
        }
        if (maxTextLength != -1) {
            // setFilters replaces any existing filters with this one; with maxLength 10, input
            // past 10 characters is cut off.
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(maxTextLength);
            mEdtText.setFilters(FilterArray);
        }
        mEdtText.setGravity(gravity);
    }

    public void setTextColor(final int textColor){
        mEdtText.setTextColor(textColor);
    }

    public void setTextSize(final float textSize) {
        mEdtText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setClearIcon(final int clearIconResId) {
        mImgCross.setImageResource(clearIconResId);
    }

    public void setActionListener(final OnActionListener onActionListener) {
        mActionListener = onActionListener;
    }

    public Editable getText() {
        return mEdtText.getText();
    }

    public void setText(String text) {
        mEdtText.setText(text);
    }

    public void setSelection(final int selection){
        mEdtText.setSelection(selection);
    }

    public void setFocusedTextColor (final int txtColor){
        mFocusedTxtColor = txtColor;
    }

    public void setNonFocusedTextColor(final int txtColor) {
        mNonFocusedTxtColor = txtColor;
    }

    public void resetTextColor(){
        // Reapplies the color for the current focus state, for example after setFocusedTextColor
        // is called while the field is focused.
        final int color = mEdtText.hasFocus() ? mFocusedTxtColor : mNonFocusedTxtColor;
        mEdtText.setTextColor(color);
    }

    public void setSingleLine(){
        mEdtText.setSingleLine();
    }

    public void setImeOptions(final int imeOptions){
        mEdtText.setImeOptions(imeOptions);
    }

    @Override
    public void clearFocus(){
        mEdtText.clearFocus();
    }

    public void setLoading(boolean isLoading){
        // Clearing focus runs the focus listener, which hides the cross and applies the
        // non-focused color. Ending loading only hides the spinner; it does not restore focus or
        // the cross.
        if(isLoading){
            clearFocus();
            hideXIcon();
            mProgressBar.setVisibility(VISIBLE);
        } else{
            mProgressBar.setVisibility(INVISIBLE);
        }
    }
    
    public void setEditTextEnabled(boolean isEnabled){
        mEdtText.setEnabled(isEnabled);
        // Focusability is removed along with enabled state, so a disabled field cannot be focused
        // by touch.
        mEdtText.setFocusable(isEnabled);
        mEdtText.setFocusableInTouchMode(isEnabled);
    }

    public void hideXIcon(){
        setCrossIconVisibility(false);
    }

    /**
     * Call this to start the text change listeners again after they've been stopped via
     * {@link #removeTextChangedListener()}
     */
    public void addTextChangedListener(){
        // The watcher goes into a list, so calling this while it is still attached adds it twice
        // and each callback runs twice.
        mEdtText.addTextChangedListener(mTextWatcher);
    }

    /**
     * Remove the text change listeners. Call this when you intentionally want to change the EditText
     * text and don't need its listeners to be notified. Call this followed by {@link #addTextChangedListener()}
     * to start the listeners again
     */
    public void removeTextChangedListener(){
        mEdtText.removeTextChangedListener(mTextWatcher);
    }

    public void giveFocus(){
        mEdtText.requestFocus();
    }

    public void setHint(String hint){
        mEdtText.setHint(hint);
    }

    private void setCrossIcon(final int crossIconResId){
        mImgCross.setImageResource(crossIconResId);
    }

    private void setCrossIconVisibility(final boolean isVisible){
        // GONE is used, so the hidden cross takes no space in the layout.
        final int visibility = isVisible? View.VISIBLE : View.GONE;
        mImgCross.setVisibility(visibility);
    }

    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only a focused field updates the icon; text set while unfocused leaves it hidden, as
            // the focus listener left it.
            if(mEdtText.isFocused()){
                setCrossIconVisibility(!TextUtils.isEmpty(mEdtText.getText()));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Programmatic setText on an unfocused field is not reported; while focused, wrap it
            // in removeTextChangedListener and addTextChangedListener.
            if(mActionListener != null && mEdtText.hasFocus()){
                mActionListener.afterTextChanged(s.toString());
            }
        }
    };

    private final OnClickListener mOnCrossIconClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing runs the text watcher, which reports an empty string and hides the icon
            // only if the field is focused; onClearClick follows.
            mEdtText.setText("");
            if(mActionListener != null){
                mActionListener.onClearClick();
            }
        }
    };

    private final OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(mEdtText.hasFocus()){
                setCrossIconVisibility(!TextUtils.isEmpty(mEdtText.getText()));
                setTextColor(mFocusedTxtColor);
            } else{
                setCrossIconVisibility(false);
                setTextColor(mNonFocusedTxtColor);
            }

            // The listener is told after the icon and color have already been updated for the new
            // focus state.
            if(mActionListener != null){
                mActionListener.onFocusChange(mEdtText, hasFocus);
            }
        }
    };

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false when there is no listener, or when the listener declines, lets the
        // EditText run its default action for the key.
        return mActionListener != null && mActionListener.onEditorAction(actionId, event);
    }
}
