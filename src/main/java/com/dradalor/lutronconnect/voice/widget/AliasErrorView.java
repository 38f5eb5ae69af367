/*
 * Text view that shows the message for an alias error and, for duplicate names, an accent-tinted
 * info icon at its end that reports taps through ErrorClickListener. The view registers itself as
 * its own touch listener through the superclass. The overridden setOnTouchListener only stores an
 * outside listener, so every touch goes through onTouch first. Touches on the icon area are
 * consumed and fire the click on ACTION_UP, and all other touches go to the stored listener.
 * recreateView must be called for each new error to update visibility, text and icon.
 */
package com.dradalor.lutronconnect.voice.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.voice.enums.AliasErrorEnum;
import com.dradalor.uicomponents.utils.ViewUtils;

public class AliasErrorView extends AppCompatTextView implements View.OnTouchListener {

    private ErrorClickListener mErrorClickListener;
    private Drawable mInfoDrawable;

    /**
     * Touch listener set from outside; touches not on the info icon are passed to it.
     */
    private View.OnTouchListener mOnTouchListener;

    public AliasErrorView(Context context) {
        this(context, null);
    }

    public AliasErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AliasErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Calls super because the override below only stores the listener instead of registering
        // it.
        super.setOnTouchListener(this);
    }

    public void setErrorClickListener(final ErrorClickListener errorClickListener) {
        mErrorClickListener = errorClickListener;
    }

    public void recreateView(final AliasErrorEnum errorType) {
        boolean shouldShowInfoIcon = false;
        // NONE hides the view and the listed errors show their message. A value not listed keeps
        // the current text and visibility but still loses the icon. A null errorType throws when
        // switched on.
        switch (errorType) {
            case NONE:
                setVisibility(GONE);
                break;
            case DUPLICATE:
                showMessage(errorType);
                shouldShowInfoIcon = true;
                break;
            case EMPTY:
            case SPECIAL_CHARACTERS:
            case RESTRICTED_KEYWORDS:
                showMessage(errorType);
                break;
            case COMMON_ERROR:
                showMessage(errorType);
                break;  
            case MAX_ASSOCIATION:
                showMessage(errorType);
                break;
            default:
                break;
        }
        // the info icon is only shown for the duplicate error
        showInfoIcon(shouldShowInfoIcon);
    }

    private void showMessage(final AliasErrorEnum errorType) {
        setVisibility(VISIBLE);
        setText(errorType.getMessage(getContext()));
    }

    private void showInfoIcon(final boolean shouldShowInfo) {
        Drawable drawableEnd = shouldShowInfo ? getInfoIcon() : null;
        // Keeps the start, top and bottom drawables and replaces only the end slot, index 2.
        // setCompoundDrawables needs drawables that already have bounds, which getInfoIcon sets.
        Drawable drawableStart = getCompoundDrawables()[0];
        Drawable drawableTop = getCompoundDrawables()[1];
        Drawable drawableBottom = getCompoundDrawables()[3];
        super.setCompoundDrawables(drawableStart, drawableTop, drawableEnd, drawableBottom);
    }

    private Drawable getInfoIcon() {
        // Created once and reused. The cast requires the view's Context to be an Activity.
        if (mInfoDrawable == null) {
            mInfoDrawable = ViewUtils.multiplyWithColor(GeneralHelper.getDrawableForContext(R.drawable.ic_info, getContext()),
                    ViewUtils.getColorFromAttributes((Activity) getContext(), R.attr.colorAccent));
            mInfoDrawable.setBounds(0, 0, mInfoDrawable.getIntrinsicWidth(), mInfoDrawable.getIntrinsicHeight());
        }
        return mInfoDrawable;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        mOnTouchListener = l;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isInfoIconTouched;
        int x = (int) event.getX();
        int y = (int) event.getY();
        // The check runs once the icon drawable has been created. Example: a width of 300, right
        // padding of 16 and icon width of 24 give a hit zone from x 260 to 300 over the full
        // height.
        if (mInfoDrawable != null) {
            // checking whether the touch was made on the info icon area at the end of the view
            isInfoIconTouched = x >= (getWidth() - getPaddingRight() - mInfoDrawable.getIntrinsicWidth())
                    && x <= (getWidth()) && y >= 0 && y <= (getBottom() - getTop());
            // Every event in the icon zone is consumed, so the outside listener never sees it. The
            // click fires only on ACTION_UP, so one tap reports once.
            if (isInfoIconTouched) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mErrorClickListener != null) {
                        mErrorClickListener.onErrorClicked(v.getContext());
                    }
                }
                return true;
            }
        }
        // With no outside listener, returning false lets the view's normal touch handling run.
        if (mOnTouchListener != null) {
            return mOnTouchListener.onTouch(v, event);
        }
        return false;
    }

    public interface ErrorClickListener {
        void onErrorClicked(Context context);
    }
}
