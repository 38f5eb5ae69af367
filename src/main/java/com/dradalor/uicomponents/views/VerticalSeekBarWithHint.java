/*
 * Wraps a VerticalSeekBar and a single-line TextView in a RelativeLayout, showing the current
 * value plus a unit in a hint kept beside the thumb. Construction builds both children, applies
 * XML attributes through the public setters, then adds the children. The slider's raw progress is
 * a step index that mRangeMapper turns into the value callers see and set. The layout listens to
 * its own slider, forwards each change to an optional outside listener with the mapped value, and
 * moves the hint after every progress change and every changed layout. setRangeForSeekBar must run
 * before setMax or setProgress, since both read mRangeMapper.
 */
package com.dradalor.uicomponents.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradalor.sharedutils.RangeMapper;
import com.dradalor.uicomponents.R;

/**
 * Implements OnTouchListener so that slideOnFullView can route touches on the whole layout to the
 * slider.
 */
public class VerticalSeekBarWithHint extends RelativeLayout implements SeekBar.OnSeekBarChangeListener,
                                                                       View.OnTouchListener {

  /**
   * Sentinel for getResourceId, also used as the default for the colour and dimension lookups
   * below, where a result equal to it is treated as an unset attribute.
   */
  private static final int INVALID_RESOURCE_ID_VALUE = -1;
  private static final int DEFAULT_MAX_PROGRESS_VALUE = 100;
  private static final int DEFAULT_CURRENT_PROGRESS_VALUE = 0;
  private static final int DEFAULT_SECONDARY_PROGRESS_VALUE = 0;
  private static final boolean DEFAULT_SPLIT_TRACK_VALUE = false;
  private static final int DEFAULT_OFFSET_VALUE = 0;
  private static final String DEFAULT_PROGRESS_UNIT = "%";

  /**
   * Optional outside listener; each seek bar callback checks it for null before forwarding.
   */
  private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;

  protected VerticalSeekBar mVerticalSeekBar;
  private TextView mHintTextView;
  private String mProgressUnit;
  /**
   * Gap in pixels between the slider edge and the hint, used only for LEFT and RIGHT placement.
   */
  private float mHintOffset;
  /**
   * Stays null when no attributes are given; updateHintTextPosition then takes the centred branch.
   */
  private PositionEnum mHintPosition;
  /**
   * Null until setRangeForSeekBar runs, which the constructor does only when attrs is non-null.
   */
  private RangeMapper mRangeMapper;

  public VerticalSeekBarWithHint(final Context context) {
    this(context, null);
  }

  public VerticalSeekBarWithHint(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VerticalSeekBarWithHint(final Context context, final AttributeSet attrs,
                                 final int defStyle) {
    super(context, attrs, defStyle);
    initView(context, attrs);
  }

  public void setOnSeekBarChangeListener(final SeekBar.OnSeekBarChangeListener seekBarChangeListener) {
    mOnSeekBarChangeListener = seekBarChangeListener;
  }

  /**
   * Shows or hides the slider and its hint together with one visibility constant.
   */
  public void setProgressViewVisibility(final int visibility) {
    mVerticalSeekBar.setVisibility(visibility);
    setHintTextVisibility(visibility);
  }

  private void initView(final Context context, final AttributeSet attrs) {
    // Children are built before setAttributes because its setters write straight into them; the
    // first hint text is set here because no progress callback has fired yet.
    initSlider(context);
    initHintTextView(context);
    setAttributes(context, attrs);
    mHintTextView.setText(getProgressTextToDisplay(mVerticalSeekBar.getProgress(), mProgressUnit));
    // The slider is added first, so the hint is drawn above it.
    addView(mVerticalSeekBar);
    addView(mHintTextView);
  }

  private void initSlider(final Context context) {
    mVerticalSeekBar = new VerticalSeekBar(context);
    // Full height lets the thumb travel the whole view; centred unless setAttributes adds another
    // alignment rule.
    RelativeLayout.LayoutParams sliderLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                                                                      LayoutParams.MATCH_PARENT);
    sliderLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    mVerticalSeekBar.setLayoutParams(sliderLayoutParams);
    mVerticalSeekBar.setOnSeekBarChangeListener(this);
  }

  private void initHintTextView(final Context context) {
    mHintTextView = new TextView(context);
    mHintTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                                                   LayoutParams.WRAP_CONTENT));
    mHintTextView.setSingleLine();
  }

  private void setAttributes(final Context context, final AttributeSet attrs) {
    // Get the attributes from xml as typed array, use the range mapper with the maximum value, the minimum value
    // and the step by which the range needs to move.
    // Set the progress to initial progress value if set in the xml or set to default values.
    // If SeekBar Thumb is set then use it else use default.
    if (attrs != null) {
      final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerticalSeekBarWithHint,
                                                                   0, 0);
      try {
        // The range is set first so that setProgress on the next line can turn the XML value into
        // a step index through the new mapper. Defaults are max 100, min 0, step 1.
        setRangeForSeekBar(typedArray.getInt(R.styleable.VerticalSeekBarWithHint_max, DEFAULT_MAX_PROGRESS_VALUE),
                           typedArray.getInt(R.styleable.VerticalSeekBarWithHint_min, 0),
                           typedArray.getInt(R.styleable.VerticalSeekBarWithHint_step, 1));
        setProgress(typedArray.getInt(R.styleable.VerticalSeekBarWithHint_progress, DEFAULT_CURRENT_PROGRESS_VALUE));
        setSecondaryProgress(typedArray.getInt(R.styleable.VerticalSeekBarWithHint_secondaryProgress, DEFAULT_SECONDARY_PROGRESS_VALUE));
        setSplitTrack(typedArray.getBoolean(R.styleable.VerticalSeekBarWithHint_splitTrack, DEFAULT_SPLIT_TRACK_VALUE));

        final int thumbID = typedArray.getResourceId(R.styleable.VerticalSeekBarWithHint_thumb,
                                                     INVALID_RESOURCE_ID_VALUE);
        // A missing or unresolvable thumb leaves the slider's own thumb in place.
        if (thumbID != INVALID_RESOURCE_ID_VALUE) {
          final Drawable drawble = ContextCompat.getDrawable(context, thumbID);
          if (drawble != null) {
            setThumb(drawble);
          }
        }
        final int hintTextColor = typedArray.getColor(R.styleable.VerticalSeekBarWithHint_hintTextColor,
                                                      INVALID_RESOURCE_ID_VALUE);
        if (hintTextColor != INVALID_RESOURCE_ID_VALUE) {
          setHintTextColor(hintTextColor);
        }

        // getDimension returns pixels, which is why setHintTextSize uses COMPLEX_UNIT_PX.
        final float hintTextSize = typedArray.getDimension(R.styleable.VerticalSeekBarWithHint_hintTextSize,
                                                           INVALID_RESOURCE_ID_VALUE);
        if (hintTextSize != INVALID_RESOURCE_ID_VALUE) {
          setHintTextSize(hintTextSize);
        }
        final String unit = typedArray.getString(R.styleable.VerticalSeekBarWithHint_hintProgressUnit);
        // A missing unit attribute falls back to the percent sign; setProgressUnit(null) from code
        // shows the bare number instead.
        setProgressUnit(unit == null? DEFAULT_PROGRESS_UNIT: unit);
        setHintOffset(typedArray.getDimension(R.styleable.VerticalSeekBarWithHint_hintOffset, DEFAULT_OFFSET_VALUE));
        // The stored integer indexes PositionEnum.values() by declaration order, so it must be 0,
        // 1 or 2 (CENTER, LEFT, RIGHT); any other value throws ArrayIndexOutOfBoundsException.
        setHintPosition(PositionEnum.values()[typedArray.getInt(R.styleable.VerticalSeekBarWithHint_hintPosition,
                                                                PositionEnum.CENTER.getValue())]);
        PositionEnum sliderPosition = PositionEnum.values()[typedArray.getInt(R.styleable.VerticalSeekBarWithHint_sliderPosition,
                                                                              PositionEnum.CENTER.getValue())];
        // The chosen rule is added to the params built in initSlider, which already hold
        // CENTER_IN_PARENT.
        int alignmentRule;
        switch (sliderPosition) {
          case LEFT:
            alignmentRule = RelativeLayout.ALIGN_PARENT_LEFT;
            break;
          case RIGHT:
            alignmentRule = RelativeLayout.ALIGN_PARENT_RIGHT;
            break;
          default:
            alignmentRule = RelativeLayout.CENTER_IN_PARENT;
        }

        ((LayoutParams) (mVerticalSeekBar.getLayoutParams())).addRule(alignmentRule);

        // slideEnabled runs after setRangeForSeekBar and replaces the enabled state it computed
        // from max, min and step; the attribute defaults to enabled.
        slideOnFullView(typedArray.getBoolean(R.styleable.VerticalSeekBarWithHint_slideOnFullView, false));
        slideEnabled(typedArray.getBoolean(R.styleable.VerticalSeekBarWithHint_slideEnabled, true));
      } finally {
        // Recycled in finally so the TypedArray is released even if a lookup throws.
        typedArray.recycle();
      }
    }
  }

  /**
   * Forwards the mapped value rather than the raw step index, along with the inner slider rather
   * than this layout. The hint moves even when no outside listener is set. mRangeMapper must exist
   * whenever a listener is set.
   */
  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if(mOnSeekBarChangeListener != null) {
      mOnSeekBarChangeListener.onProgressChanged(seekBar, mRangeMapper.getValue(progress), fromUser);
    }
    updateHintTextPosition(seekBar, mHintTextView, mProgressUnit, mHintPosition, mHintOffset);
  }

  /**
   * Passes the inner slider through unchanged, as does onStopTrackingTouch.
   */
  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    if(mOnSeekBarChangeListener != null) {
      mOnSeekBarChangeListener.onStartTrackingTouch(seekBar);
    }
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    if(mOnSeekBarChangeListener != null) {
      mOnSeekBarChangeListener.onStopTrackingTouch(seekBar);
    }
  }

  /**
   * Active only after slideOnFullView(true); each event on this layout goes to the slider's
   * onTouchEvent, whose return value decides whether the layout consumes it.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return mVerticalSeekBar.onTouchEvent(event);
  }

  /**
   * Update hint position to match the position of thumb.
   *
   * @param seekBar
   * @param hintTextView
   * @param progressUnit
   */
  private void updateHintTextPosition(final SeekBar seekBar, final TextView hintTextView,
                                      final String progressUnit, final PositionEnum hintPosition,
                                      final float hintOffset) {
    // Without a thumb there is no height to align with, so the text is not updated either.
    final Drawable thumb = seekBar.getThumb();
    if (thumb == null) {
      return;
    }
    // Set the new value for the hint text.
    hintTextView.setText(getProgressTextToDisplay(getProgress(), progressUnit));

    // Adjust the hintTextView around the center of the thumb.
    hintTextView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
    final int thumbOffset = seekBar.getThumbOffset();
    // All operands are int, so this is integer math widened to float, and getMax() must be
    // non-zero. Example: progress 50, height 300, thumb 40, max 100 gives 50 * 260 / 100 = 130
    // pixels of travel from the bottom.
    final float thumbViewOffset = seekBar.getProgress() * (seekBar.getHeight() - thumb.getIntrinsicHeight())
                                  / seekBar.getMax();
    // Integer half, so a 41-pixel thumb gives 20.
    final float thumbViewVerticalCenter = thumb.getIntrinsicHeight() / 2;
    // Continuing the example, 130 + 20 = 150 from the bottom, which the next step turns into 300 -
    // 150 = 150 from the top.
    float verticalHintTextViewCenterPosition = thumbViewOffset + thumbViewVerticalCenter;
    // Invert the location because 0 is at the top of screen unlike progress being min at the bottom
    verticalHintTextViewCenterPosition = seekBar.getHeight() - verticalHintTextViewCenterPosition;

    // Centre of the slider in this layout's coordinates, e.g. x 100 and width 40 give 120.
    float horizontalSliderCenterPosition = seekBar.getX() + seekBar.getWidth()/2;
    final float hintTextViewPositionX;
    // Shifts up by half the measured text height so the text centre lines up with the thumb
    // centre.
    final float hintTextViewPositionY = seekBar.getY() + verticalHintTextViewCenterPosition - hintTextView.getMeasuredHeight()/2 ;

    // With the numbers above, a 30-pixel-wide text and offset 8: LEFT gives 100 - 30 - 8 = 62,
    // RIGHT gives 120 + 20 + 8 = 148, and CENTER or a null position ignores the offset, giving 120
    // - 15 = 105.
    if (hintPosition == PositionEnum.LEFT) {
        horizontalSliderCenterPosition -= seekBar.getWidth()/2;
        hintTextViewPositionX = horizontalSliderCenterPosition -hintTextView.getMeasuredWidth() - hintOffset;
    } else if (hintPosition == PositionEnum.RIGHT) {
       hintTextViewPositionX =  horizontalSliderCenterPosition + seekBar.getWidth()/2 + hintOffset;
    } else {
       hintTextViewPositionX =  horizontalSliderCenterPosition - hintTextView.getMeasuredWidth()/2;
    }

    // Set the hintTextView position.
    hintTextView.setX(hintTextViewPositionX);
    hintTextView.setY(hintTextViewPositionY);
  }

  /**
   * The hint position depends on the slider's size and x/y, which are only known after layout, so
   * the hint is placed again whenever the bounds change.
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    if (changed) {
        updateHintTextPosition(mVerticalSeekBar, mHintTextView, mProgressUnit, mHintPosition, mHintOffset);
      }
    }

  /**
   * A null unit yields the number alone; 42 with a percent unit gives 42%.
   */
  private String getProgressTextToDisplay(final int progress, final String progressUnit) {
    return progressUnit!=null ? progress + progressUnit : String.valueOf(progress);
  }

  /*-------------------------------------------------------------*/
  /*    Below are the utility methods for external access        */
  /*-------------------------------------------------------------*/

  public void setMax(final int maxValue) {
    // The slider's max is taken from the mapper's step count, not from maxValue; a count of zero
    // or less leaves the current max unchanged.
    if (mRangeMapper.getTotalSteps()>0){
      mVerticalSeekBar.setMax(mRangeMapper.getTotalSteps());
    }
  }

  public void setProgress(final int progress) {
    // The value becomes a step index through the mapper before it reaches the slider.
    mVerticalSeekBar.setProgress(mRangeMapper.getNumberOfStep(progress));
  }

  public void setSecondaryProgress(final int secondaryProgress) {
    // Passed straight through with no range mapping, unlike setProgress.
    mVerticalSeekBar.setSecondaryProgress(secondaryProgress);
  }

  public void setSplitTrack(final boolean splitTrack) {

        mVerticalSeekBar.setSplitTrack(splitTrack);
  }

  public void setThumb(final Drawable thumb) {
    mVerticalSeekBar.setThumb(thumb);
  }

  public void setHintTextColor(final int textColor) {
    mHintTextView.setTextColor(textColor);
  }

  public void setHintTextSize(final float textSize) {
    mHintTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
  }

  /**
   * Replaces the mapper, then resets the slider max from it. The slider is enabled only when the
   * span exceeds one step: max 10, min 0, step 10 gives 10 > 10, false, so it is disabled.
   */
  public void setRangeForSeekBar(final int max, final int min, final int step) {
    mRangeMapper = new RangeMapper(max, min, step);
    setMax(max);

    mVerticalSeekBar.setEnabled((max - min) > step);
  }

  public void setHintTextVisibility(int visibility) {
    mHintTextView.setVisibility(visibility);
  }

  public void setProgressUnit(final String progressUnit) {
    // Takes effect on the next hint update; the text on screen is not redrawn here.
    mProgressUnit = progressUnit;
  }

  public void setHintOffset(final float hintOffset) {
    mHintOffset = hintOffset;
    }


  public void setHintPosition(final PositionEnum hintPosition) {
    mHintPosition = hintPosition;
  }

  public int getProgress() {
    // Falls back to the raw slider progress before any range is set.
    return mRangeMapper != null ? mRangeMapper.getValue(mVerticalSeekBar.getProgress())
                                : mVerticalSeekBar.getProgress();
  }

  public VerticalSeekBar getVerticalSeekBar() {
    return mVerticalSeekBar;
  }

  /**
   * Registering this layout as its own touch listener lets the whole area drag the slider; null
   * removes that.
   */
  public void slideOnFullView(final boolean slideOnFullView) {
    if (slideOnFullView) {
      setOnTouchListener(this);
    } else {
      setOnTouchListener(null);
    }
  }

  public void slideEnabled(boolean slideEnabled) {
    mVerticalSeekBar.setEnabled(slideEnabled);
  }

  /**
   * Each constant's value equals its declaration index, which setAttributes relies on when it
   * indexes values() with the XML integer.
   */
  public enum PositionEnum {
    CENTER(0),
    LEFT(1),
    RIGHT(2);

    private int mValue;
    PositionEnum(final int value) {
      mValue = value;
    }

    public int getValue() {
      return mValue;
    }
  }
}
