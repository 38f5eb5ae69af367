/*
 * Row view for an audio group, inflating a title, play and pause radio buttons, a checkbox and a
 * divider from audio_picker_group_view. Its Checkable state is the checkbox's state, so isChecked,
 * setChecked and toggle never look at the radio buttons. Changes to the play button's checked
 * state are forwarded to an optional external play/pause listener; the pause button has no
 * listener of its own. The remaining methods set text, visibility, enabled state and opacity on
 * single child views.
 */
package com.dradalor.uicomponents.views.audio;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dradalor.uicomponents.R;
import com.dradalor.uicomponents.listeners.OnPlayPauseClickListener;

public class AudioPickerGroupView extends LinearLayout implements Checkable {
  private RadioButton mRbPlay = null;
  private RadioButton mRbPause = null;
  private TextView mTvGroupTitle = null;
  private CheckBox mCheckBox = null;
  private View mGroupDivider = null;

  /**
   * May be set at any time; the internal listener reads it on each play change, so while it is
   * null events are dropped.
   */
  private OnPlayPauseClickListener mExternalOnPlayPauseClickListener = null;

  public AudioPickerGroupView(Context context) {
    this(context, null);
  }

  public AudioPickerGroupView(Context context, AttributeSet attrs) {
    super(context, attrs);

    inflate(context, R.layout.audio_picker_group_view, this);
    this.setOrientation(LinearLayout.VERTICAL);
    mRbPlay = (RadioButton) findViewById(R.id.img_media_play);
    mRbPause = (RadioButton) findViewById(R.id.img_media_pause);
    mTvGroupTitle = (TextView) findViewById(R.id.tv_grp_title_view);
    mCheckBox = (CheckBox) findViewById(R.id.device_check_box);
    mGroupDivider = findViewById(R.id.group_divider);

    // The listener field is initialised before this constructor body runs, so it is already
    // non-null here.
    mRbPlay.setOnCheckedChangeListener(mInternalOnPlayPauseChangeListener);
  }

  public void setTitle(String title) {
    mTvGroupTitle.setText(title);
  }

  public void setTitle(int title) {
    mTvGroupTitle.setText(title);
  }

  public void setOnPlayPauseClickListener(OnPlayPauseClickListener onPlayPauseClickListener) {
    //Save the external listener
    mExternalOnPlayPauseClickListener = onPlayPauseClickListener;
  }

  public void setOnCheckedChangeListener(CheckBox.OnCheckedChangeListener onCheckChangeListener) {
    mCheckBox.setOnCheckedChangeListener(onCheckChangeListener);
  }

  /**
   * Passes the play button's new state: true when play becomes checked, false when it becomes
   * unchecked. setPlayChecked fires it as well as taps do, whenever the state actually changes.
   */
  private CheckBox.OnCheckedChangeListener mInternalOnPlayPauseChangeListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      if (mExternalOnPlayPauseClickListener != null) {
        mExternalOnPlayPauseClickListener.onPlayPauseClick(isChecked);
      }
    }
  };

  public boolean isPlayChecked() {
    return mRbPlay.isChecked();
  }

  public void setPlayChecked(boolean checked) {
    mRbPlay.setChecked(checked);
  }

  public boolean isPauseChecked() {
    return mRbPause.isChecked();
  }

  public void setPauseChecked(boolean checked) {
    mRbPause.setChecked(checked);
  }

  public void setPlayPauseVisibility(boolean show) {
    if (show) {
      mRbPlay.setVisibility(View.VISIBLE);
      mRbPause.setVisibility(View.VISIBLE);
    } else {
      // Make the views invisible but keep their space on UI.
      mRbPlay.setVisibility(View.INVISIBLE);
      mRbPause.setVisibility(View.INVISIBLE);
    }
  }

  public void setDividerVisibility(boolean showDivider) {
    if (showDivider) {
      mGroupDivider.setVisibility(VISIBLE);
    } else {
      mGroupDivider.setVisibility(GONE);
    }
  }

  @Override
  public boolean isChecked() {
    return mCheckBox.isChecked();
  }

  @Override
  public void setChecked(boolean checked) {
    mCheckBox.setChecked(checked);
  }

  @Override
  public void toggle() {
    mCheckBox.toggle();
  }

  public void setPlayEnabled(boolean enable) {
    mRbPlay.setEnabled(enable);
    mRbPlay.setAlpha(enable ? 1.0f : 0.5f);
  }

    public void setPauseEnabled(boolean enable) {
        mRbPause.setEnabled(enable);
        mRbPause.setAlpha(enable ? 1.0f : 0.5f);
    }

  public void setTitleRightIconDrawable(Drawable drawable) {
    // setCompoundDrawables uses the drawable's existing bounds, so the caller must set them first;
    // the other three sides are cleared.
    mTvGroupTitle.setCompoundDrawables(null, null, drawable, null);
  }

  public void setTitleDrawablePadding(int padding) {
    mTvGroupTitle.setCompoundDrawablePadding(padding);
  }
}
