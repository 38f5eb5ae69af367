package com.dradalor.lutronconnect.common;

import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;

/**
 * How a keypad button is drawn before it is configured: its shape, its bottom text padding, single
 * or several lines of text, its first visibility and its text gravity. Made with {@link Builder}.
 */
public class ButtonStyle {

    private final int mShapeRes;
    private final int mTextPaddingRes;
    private final boolean mSingleLine;
    private final int mInitVisibility;
    private final boolean mHideParent;
    private final int mGravity;

    /**
     * Every value is copied out of the builder, so later builder calls do not change a style
     * already built.
     */
    private ButtonStyle(final Builder builder) {
        mShapeRes = builder.mShapeRes;
        mTextPaddingRes = builder.mTextPaddingRes;
        mSingleLine = builder.mSingleLine;
        mInitVisibility = builder.mInitVisibility;
        mHideParent = builder.mHideParent;
        mGravity = builder.mGravity;
    }

    @DrawableRes
    public int getShapeRes() {
        return mShapeRes;
    }

    /**
     * @return the dimension of the bottom text padding, or 0 to keep the layout's padding.
     */
    @DimenRes
    public int getTextPaddingRes() {
        return mTextPaddingRes;
    }

    public boolean isSingleLine() {
        return mSingleLine;
    }

    /**
     * @return View.GONE, View.INVISIBLE or View.VISIBLE.
     */
    public int getInitVisibility() {
        return mInitVisibility;
    }

    /**
     * @return true when the button's parent takes the button's first visibility too.
     */
    public boolean shouldHideParent() {
        return mHideParent;
    }

    /**
     * @return the text gravity, or -1 to keep the layout's gravity.
     */
    public int getGravity() {
        return mGravity;
    }

    /**
     * Builds a ButtonStyle. Unless set otherwise a style has no text padding, a single line of text,
     * the button GONE, the parent left alone and the layout's gravity.
     */
    public static class Builder {
        /**
         * The shape is the one required setting, so it is a constructor argument and final.
         */
        private final int mShapeRes;
        /**
         * 0 is never a valid resource id, so it can mean "keep the layout's padding".
         */
        private int mTextPaddingRes = 0;
        private boolean mSingleLine = true;
        private int mInitVisibility = View.GONE;
        private boolean mHideParent = false;
        /**
         * -1 is not a gravity the framework defines, so it can mean "keep the layout's gravity".
         */
        private int mGravity = -1;

        public Builder(@DrawableRes final int shapeRes) {
            mShapeRes = shapeRes;
        }

        public Builder setTextPaddingRes(@DimenRes final int textPaddingRes) {
            mTextPaddingRes = textPaddingRes;
            return this;
        }

        public Builder setMultiline() {
            mSingleLine = false;
            return this;
        }

        public Builder setInitVisibility(final int initVisibility) {
            mInitVisibility = initVisibility;
            return this;
        }

        public Builder setHideParent(final boolean hideParent) {
            mHideParent = hideParent;
            return this;
        }

        public Builder setGravity(final int gravity) {
            mGravity = gravity;
            return this;
        }

        public ButtonStyle build() {
            return new ButtonStyle(this);
        }
    }
}
