/*
 * Vertical layout that inflates audio_picker_child_view and exposes its single volume SeekBar:
 * theme drawables, a change listener, the raw progress as volume, and an enabled state that also
 * dims the bar to half opacity.
 */
package com.dradalor.uicomponents.views.audio;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dradalor.uicomponents.R;

public class AudioPickerChildView extends LinearLayout{
  private SeekBar mVolumeSeekbar = null;

  public AudioPickerChildView(Context context) {
    this(context, null);
  }

  public AudioPickerChildView(Context context, AttributeSet attrs) {
    super(context, attrs);

    inflate(context, R.layout.audio_picker_child_view, this);
    this.setOrientation(LinearLayout.VERTICAL);

    mVolumeSeekbar = (SeekBar) findViewById(R.id.volume_seekbar);
  }

  public void setTheme(Drawable thumbDrawable, Drawable progressDrawable) {
    mVolumeSeekbar.setThumb(thumbDrawable);
    mVolumeSeekbar.setProgressDrawable(progressDrawable);
    // The same drawable is used for determinate and indeterminate drawing.
    mVolumeSeekbar.setIndeterminateDrawable(progressDrawable);
  }

  public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
    mVolumeSeekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
  }

  public int getVolume() {
    // Volume is the raw progress, with no scaling to another range.
    return mVolumeSeekbar.getProgress();
  }

  public void setVolume(int volume) {
    mVolumeSeekbar.setProgress(volume);
  }

  public void setSeekBarEnabled(boolean isEnabled) {
    mVolumeSeekbar.setEnabled(isEnabled);
    mVolumeSeekbar.setAlpha(isEnabled? 1.0f : 0.5f);
  }
}
