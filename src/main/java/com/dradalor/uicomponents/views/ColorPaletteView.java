package com.dradalor.uicomponents.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.core.content.ContextCompat;

import com.dradalor.uicomponents.R;
import com.dradalor.uicomponents.utils.ViewUtils;

/**
 * Palette view where the vertical axis maps to hue and the horizontal axis maps to saturation,
 * with the knob marking the selected point. Brightness is fixed at DEFAULT_LEVEL_VALUE for every
 * color it reports. It listens to its own touches.
 */
public class ColorPaletteView extends View implements View.OnTouchListener {

    //region Private Static Members
    private static final float MIN_SATURATION_VALUE = 0.0025f;
    /**
     * Hue and saturation are clamped into these ranges before conversion, so neither axis reaches
     * exactly 0 or 360.
     */
    private static final float MAXIMUM_SATURATION_VALUE = 1f;
    private static final float MIN_HUE_VALUE = 1f;
    private static final float MAXIMUM_HUE_VALUE = 359f;
    private static final float DEFAULT_LEVEL_VALUE = 1f;
    private static final float DEFAULT_CROSS_HAIRS_SIZE = 5f;
    private static final float DEFAULT_BORDER_WIDTH = 0f;
    private static final int DEFAULT_CROSS_HAIRS_COLOR = android.R.color.white;
    private static final int DEFAULT_BORDER_COLOR = android.R.color.transparent;
    private static final int DEFAULT_KNOB_IMAGE_RES_ID = R.drawable.palette_knob;
    //endregion Private Static Members

    //region Private Members
    private OnColorChangedListener mOnColorChangedListener;
    private Drawable mKnobDrawable;
    private final PointF mKnobCoordinates;
    private final RectF mViewBounds;
    private final RectF mContentViewBounds;
    private final Paint mCrossHairPaint;
    private final Paint mBorderPaint;
    private boolean mShowKnobAndCrossHairs;
    private float[] mPendingHsv;
    //endregion Private Members

    //region Interface Definition
    public interface OnColorChangedListener {
        /**
         * fromUser is true when the change comes from a touch, and false when it comes from
         * setColor.
         */
        void onColorChanged(int color, float[] hsv, final boolean fromUser);

        void onStartColorTrackingTouch();

        void onStopColorTrackingTouch();
    }
    //endregion Interface Definition

    //region Constructor
    public ColorPaletteView(final Context context) {
        this(context, null);
    }

    public ColorPaletteView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The geometry objects are created before init so that setAttributes and setBorder can write
     * to them.
     */
    public ColorPaletteView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mKnobCoordinates = new PointF();
        mViewBounds = new RectF();
        mContentViewBounds = new RectF();
        mCrossHairPaint = new Paint();
        mBorderPaint = new Paint();
        // The knob and cross hairs are shown by default; showHideKnobAndCrossHairs toggles them.
        mShowKnobAndCrossHairs = true;

        init(context, attrs);
    }
    //endregion Constructor

    //region Public Methods
    /***
     * Sets the color value in range of hue and saturation
     *
     * @param hue        Min = 1, Max = 359
     * @param saturation Min = 0.0025, Max = 1
     */
    public void setColor(final float hue, final float saturation) {
        setColor(hue, saturation, DEFAULT_LEVEL_VALUE);
    }

    /***
     * Sets the color value in range of hue, saturation and value
     *
     * @param hue        Min = 1, Max = 359
     * @param saturation Min = 0.0025, Max = 1
     * @param value      between 0 (black) and 1 (full brightness)
     */
    public void setColor(final float hue, final float saturation, final float value) {
        // Hue and saturation are clamped but value is passed as given. Only hue and saturation
        // decide the knob position, because updateKnobPosition reads just hsv[0] and hsv[1].
        setColor(Color.HSVToColor(new float[]{
                Math.min(Math.max(hue, MIN_HUE_VALUE), MAXIMUM_HUE_VALUE),
                Math.min(Math.max(saturation, MIN_SATURATION_VALUE), MAXIMUM_SATURATION_VALUE),
                value
        }));
    }

    /***
     * Register listener for color change events
     *
     * @param onColorChangedListener: listens for color changes
     */
    public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
        this.mOnColorChangedListener = onColorChangedListener;
    }

    /***
     * Sets cross hair line width
     *
     * @param widthInPixels: width in pixels
     */
    public void setCrossHairsWidth(final float widthInPixels) {
        mCrossHairPaint.setStrokeWidth(widthInPixels);
        invalidate();
    }

    /***
     * Sets cross hair line color
     *
     * @param color
     */
    public void setCrossHairsColor(final int color) {
        mCrossHairPaint.setColor(color);
        invalidate();
    }

    /***
     * Show or hide knob and lines on the Palette
     *
     * @param show: true to show, false to hide
     */
    public void showHideKnobAndCrossHairs(boolean show) {
        mShowKnobAndCrossHairs = show;
        invalidate();
    }

    /***
     * Gets current hue level
     *
     * @return hue level. Min = 1, max = 359
     */
    public float getCurrentHueLevel() {
        // Passes the knob y relative to the content top, so any border or padding offset is
        // excluded from the result.
        return pointToHue(mContentViewBounds.height(), mKnobCoordinates.y - mContentViewBounds.top);
    }

    /***
     * Gets current saturation level
     *
     * @return saturation level. Min = 0.0025, max = 1
     */
    public float getCurrentSaturationLevel() {
        // Passes the knob x relative to the content left, so a left offset is excluded in the
        // same way as for hue.
        return pointToSaturation(mContentViewBounds.width(), mKnobCoordinates.x - mContentViewBounds.left);
    }
    //endregion Public Methods

    //region Private Methods
    private void init(Context context, AttributeSet attrs) {
        // Registers through super so the view is its own touch listener from construction onward.
        super.setOnTouchListener(this);

        mBorderPaint.setStyle(Paint.Style.STROKE);

        setAttributes(context, attrs);

        // The palette drawable is always set as the background, after attributes are read.
        setBackgroundResource(R.drawable.color_palette);
    }

    private void setAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorPaletteView);

        // Falls back to the bundled knob image when the attribute is absent. If no drawable is
        // resolved, mKnobDrawable stays null and onDraw skips the knob and cross hairs.
        Drawable drawable = ContextCompat.getDrawable(context, a.getResourceId(R.styleable.ColorPaletteView_knobImage, DEFAULT_KNOB_IMAGE_RES_ID));

        if (drawable != null) {
            setKnobDrawable(drawable);
        }

        setCrossHairsColor(a.getColor(R.styleable.ColorPaletteView_crossHairsColor, ContextCompat.getColor(context, DEFAULT_CROSS_HAIRS_COLOR)));
        // Without the attribute, the width defaults to 5 raw pixels; a dimension attribute is
        // converted to pixels.
        setCrossHairsWidth(a.getDimension(R.styleable.ColorPaletteView_crossHairsWidth, DEFAULT_CROSS_HAIRS_SIZE));
        // The border width also insets the content bounds in onLayout, so it changes the area the
        // knob can reach.
        setBorder(a.getColor(R.styleable.ColorPaletteView_borderColor, ContextCompat.getColor(context, DEFAULT_BORDER_COLOR)), a.getDimension(R.styleable.ColorPaletteView_borderWidth, DEFAULT_BORDER_WIDTH));

        // The TypedArray is recycled after all values are read; reading it afterwards is not
        // allowed.
        a.recycle();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // The border is drawn last, so it sits above the knob and lines.
        if (mShowKnobAndCrossHairs && mKnobDrawable != null) {
            drawKnob(canvas, mKnobCoordinates, mKnobDrawable);
            drawCrossHairs(canvas, mKnobCoordinates, mKnobDrawable, mCrossHairPaint, mContentViewBounds);
        }

        drawBorder(canvas, mBorderPaint);
    }

    /**
     * Draws four lines from the edges of the knob image out to the content bounds, leaving the
     * area under the knob clear.
     */
    private void drawCrossHairs(final Canvas canvas, final PointF knobCoordinates, final Drawable knobDrawable, final Paint paint, final RectF parentBounds) {
        final float imageWidth = knobDrawable.getIntrinsicWidth() / 2;
        final float imageHeight = knobDrawable.getIntrinsicHeight() / 2;
        final float height = knobCoordinates.y;
        final float width = knobCoordinates.x;
        float left = width - imageWidth;
        float right = width + imageWidth;
        float top = height - imageHeight;
        float bottom = height + imageHeight;

        // Draw left line
        canvas.drawLine(left, height, parentBounds.left, height, paint);

        // Draw right line
        canvas.drawLine(right, height, parentBounds.right, height, paint);

        // Draw top line
        canvas.drawLine(width, top, width, parentBounds.top, paint);

        // Draw bottom line
        canvas.drawLine(width, bottom, width, parentBounds.bottom, paint);
    }

    private void drawKnob(final Canvas canvas, final PointF knobCoordinates, final Drawable knobDrawable) {
        // Centers the knob image on the coordinates. For example, a 40 px knob at x = 100 spans 80
        // to 120.
        int left = (int) (knobCoordinates.x - (knobDrawable.getIntrinsicWidth() / 2));
        int top = (int) (knobCoordinates.y - (knobDrawable.getIntrinsicHeight() / 2));
        knobDrawable.setBounds(left, top, left + knobDrawable.getIntrinsicWidth(), top + knobDrawable.getIntrinsicHeight());
        knobDrawable.draw(canvas);
    }

    private void drawBorder(final Canvas canvas, final Paint borderPaint) {
        // Uses the same corner radius for x and y, over the full view size including padding.
        float radius = getResources().getDimension(R.dimen.extra_small);
        canvas.drawPath(ViewUtils.getRoundedRect(0, 0, getWidth(), getHeight(), radius, radius), borderPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Bounds are recomputed only when the size or position changed. The knob's hue and
        // saturation are read from the old bounds first, then the knob is placed at the same color
        // in the new bounds.
        super.onLayout(changed, left, top, right, bottom);

        double hue, saturation;

        if (changed) {
            // Record current coordinate values for easy set method
            float[] hueAndSat = (mContentViewBounds.width() == 0 || mContentViewBounds.height() == 0) && mPendingHsv != null
                    ? mPendingHsv : getHSVFromPoint(mContentViewBounds, mKnobCoordinates);
            hue = hueAndSat[0];
            saturation = hueAndSat[1];

            // Calculate view size
            mViewBounds.set(getPaddingLeft(), getPaddingTop(), (right - left) - getPaddingRight(), (bottom - top) - getPaddingBottom());

            // Calculate content view bounds (what is inside border width)
            float borderWidth = mBorderPaint.getStrokeWidth();
            mContentViewBounds.set(mViewBounds);
            // Insets the bounds by the border stroke width on every side. For example, a 200 px
            // wide area with a 2 px border leaves 196 px.
            mContentViewBounds.set(mContentViewBounds.left + borderWidth, mContentViewBounds.top + borderWidth, mContentViewBounds.right - borderWidth, mContentViewBounds.bottom - borderWidth);

            // Position knob in place
            int newColor = Color.HSVToColor(new float[]{(float) hue, (float) saturation, DEFAULT_LEVEL_VALUE});
            // Brightness is forced to DEFAULT_LEVEL_VALUE because only hue and saturation locate
            // the knob.
            updateKnobPosition(mContentViewBounds, newColor);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        PointF newKnobCoordinates;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Disallow parent views interfere with moving the knob in case we are embedded inside a container such as a scroll view
                if (getParent() != null && isInScrollingContainer()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                if (mOnColorChangedListener != null) {
                    mOnColorChangedListener.onStartColorTrackingTouch();
                }

                // There is no break statement intentionally
            case MotionEvent.ACTION_MOVE:
                // Clamps the finger position to the content bounds, so dragging outside still pins
                // the knob to the nearest edge.
                newKnobCoordinates = getInBoundCoordinates(mContentViewBounds, motionEvent.getX(), motionEvent.getY());
                mKnobCoordinates.set(newKnobCoordinates);

                float[] hsv = getHSVFromPoint(mContentViewBounds, mKnobCoordinates);
                dispatchColorChanged(Color.HSVToColor(hsv), hsv, true);

                invalidate();
                return true;

            // Every action other than DOWN and MOVE ends tracking, including UP and CANCEL. All
            // events are consumed.
            default:
                if (mOnColorChangedListener != null) {
                    mOnColorChangedListener.onStopColorTrackingTouch();
                }

                return true;

        }
    }

    private PointF getInBoundCoordinates(final RectF parentBounds, final float pointXCoordinate, final float pointYCoordinate) {
        float newX = Math.max(parentBounds.left, Math.min(pointXCoordinate, parentBounds.right));
        float newY = Math.max(parentBounds.top, Math.min(pointYCoordinate, parentBounds.bottom));
        return new PointF(newX, newY);
    }

    /**
     * Returns {hue, saturation, DEFAULT_LEVEL_VALUE} for a point, measured from the top-left of
     * the bounds.
     */
    private float[] getHSVFromPoint(final RectF parentBounds, final PointF currentPoint) {
        float height = parentBounds.height();
        float width = parentBounds.width();

        // Get x and y with respect to the parent bounds
        float xRelativeToParent = currentPoint.x - parentBounds.left;
        float yRelativeToParent = currentPoint.y - parentBounds.top;

        return new float[]{pointToHue(height, yRelativeToParent), pointToSaturation(width, xRelativeToParent), DEFAULT_LEVEL_VALUE};
    }

    private float[] getHSVFromColor(final int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv;
    }

    private void updateKnobPosition(final RectF parentBounds, final int newColor) {
        // Before layout, the bounds are empty; the knob is left where it is rather than dividing
        // by zero.
        if (parentBounds.width() == 0 || parentBounds.height() == 0) {
            return;
        }

        float[] hsv = getHSVFromColor(newColor);

        // Top edge corresponds to hue 1 and bottom edge to hue 359. Left edge is full saturation
        // and right edge is minimum saturation.
        float newY = hueToPoint(parentBounds.height(), hsv[0]) + parentBounds.top;
        float newX = saturationToPoint(parentBounds.width(), hsv[1]) + parentBounds.left;
        mKnobCoordinates.set(newX, newY);
    }

    private void dispatchColorChanged(final int newColor, final float[] hsv, final boolean fromUser) {
        if (mOnColorChangedListener != null) {
            mOnColorChangedListener.onColorChanged(newColor, hsv, fromUser);
        }
    }

    private void setColor(final int newColor) {
        updateKnobPosition(mContentViewBounds, newColor);
        invalidate();
        // Reports the HSV read back from the knob position (or from newColor before layout), which
        // can differ from newColor's own HSV, for example in brightness.
        float[] hsv;
        if (mContentViewBounds.width() == 0 || mContentViewBounds.height() == 0) {
            hsv = getHSVFromColor(newColor);
            hsv[2] = DEFAULT_LEVEL_VALUE;
            mPendingHsv = hsv.clone();
        } else {
            hsv = getHSVFromPoint(mContentViewBounds, mKnobCoordinates);
        }
        dispatchColorChanged(newColor, hsv, false);
    }

    private void setKnobDrawable(final Drawable newKnobDrawable) {
        mKnobDrawable = newKnobDrawable;
        // Initial bounds at the origin; drawKnob repositions them on every draw.
        mKnobDrawable.setBounds(0, 0, mKnobDrawable.getIntrinsicWidth(), mKnobDrawable.getIntrinsicHeight());
    }

    private void setBorder(final int color, final float width) {
        mBorderPaint.setColor(color);
        mBorderPaint.setStrokeWidth(width);
    }

    public boolean isInScrollingContainer() {
        ViewParent p = getParent();
        // Walks up every ViewGroup ancestor and stops at the first non-ViewGroup parent.
        while (p != null && p instanceof ViewGroup) {
            if (((ViewGroup) p).shouldDelayChildPressedState()) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }
    //endregion Private Methods

    //region Private Conversion Methods
    /*
        Conversion Methods
     */
    private float hueToPoint(final float height, final float hue) {
        // Linear map from the range 1..359 to 0..height. With height 358, hue 180 maps to y 179.
        return (hue - MIN_HUE_VALUE) * (height / (MAXIMUM_HUE_VALUE - MIN_HUE_VALUE));
    }

    private float pointToHue(final float height, final float y) {
        // Inverse of hueToPoint. With height 358, y 179 maps back to hue 180.
        return (y / (height / (MAXIMUM_HUE_VALUE - MIN_HUE_VALUE))) + MIN_HUE_VALUE;
    }

    private float pointToSaturation(final float width, final float x) {
        // Saturation falls from left to right. With width 100, x 0 gives 1 and x 100 gives 0.0025.
        return ((width - x) / width) * (MAXIMUM_SATURATION_VALUE - MIN_SATURATION_VALUE) + MIN_SATURATION_VALUE;
    }

    private float saturationToPoint(final float width, final float saturation) {
        // Inverse of pointToSaturation. With width 100, saturation 1 gives x 0.
        return width - (((saturation - MIN_SATURATION_VALUE) / (MAXIMUM_SATURATION_VALUE - MIN_SATURATION_VALUE)) * width);
    }
    //endregion Private Conversion Methods
}
