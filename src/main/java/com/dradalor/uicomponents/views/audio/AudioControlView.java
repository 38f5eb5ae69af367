/*
 * Abstract vertical panel that inflates audio_control_view into itself, showing a favourite entry
 * and a container of speaker rows, each with an edit button. The panel registers itself as click
 * listener on both edit buttons, the favourite view and the speaker container, and onClick routes
 * each click by view id to one of two callbacks on the optional OnAudioEditClickListener. Play and
 * pause speaker rows are created lazily on the first set call and reused after that, so update
 * calls made earlier do nothing. setEditMode and setFavouriteEnabled only change visibility,
 * enabled state and opacity.
 */
package com.dradalor.uicomponents.views.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dradalor.uicomponents.R;
import com.dradalor.uicomponents.listeners.OnAudioEditClickListener;
import com.dradalor.uicomponents.listeners.Resettable;
import com.dradalor.uicomponents.views.AudioTitleSubtitleView;

public abstract class AudioControlView extends LinearLayout implements View.OnClickListener, Resettable {
  private AudioTitleSubtitleView mAudioFavouriteView = null;
  private AudioTitleSubtitleView mSpeakersToPlay = null;
  private AudioTitleSubtitleView mSpeakersToPause = null;

  private ImageButton mBtnEditFavourite = null;
  private LinearLayout mAudioSpeakersView = null;
  private ImageButton mBtnEditSpeakers = null;

  private OnAudioEditClickListener mOnAudioEditClickListener = null;

  public AudioControlView(Context context) {
    this(context, null);
  }

  public AudioControlView(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflate(context, R.layout.audio_control_view, this);

    this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    this.setOrientation(LinearLayout.VERTICAL);

    mAudioFavouriteView = (AudioTitleSubtitleView)findViewById(R.id.audio_favorite_view);
    mBtnEditFavourite = (ImageButton)findViewById(R.id.btn_edit_favourite);

    mAudioSpeakersView = (LinearLayout) findViewById(R.id.speakers_container);
    mBtnEditSpeakers = (ImageButton)findViewById(R.id.btn_edit_speakers);
    
    mBtnEditFavourite.setOnClickListener(this);
    mBtnEditSpeakers.setOnClickListener(this);
    mAudioSpeakersView.setOnClickListener(this);
    mAudioFavouriteView.setOnClickListener(this);
  }

  public void setFavouriteTitle(String title) {
    mAudioFavouriteView.setTitle(title);
  }

  public void setFavouriteTitle(int title) {
    mAudioFavouriteView.setTitle(title);
  }

  public void setFavouriteSubtitle(String subtitle) {
    mAudioFavouriteView.setSubTitle(subtitle);
  }

  public void setFavouriteSubtitle(int subtitle) {
    mAudioFavouriteView.setSubTitle(subtitle);
  }

  //Short hand API to set Title and SubTitle in one go.
  public void setupFavouriteView(String title, String subtitle) {
    setFavouriteTitle(title);
    setFavouriteSubtitle(subtitle);
  }

  //Short hand API to set Title and SubTitle in one go.
  public void setupFavouriteView(int title, int subtitle){
    setFavouriteTitle(title);
    setFavouriteSubtitle(subtitle);
  }

  /**
   * The first call creates the row and appends it to the container; later calls only replace its
   * title, subtitle and subtitle click listener.
   */
  public void setSpeakersToPlay(String title, String subTitle, OnClickListener subtitleClickListener) {
    if(mSpeakersToPlay == null) {
      mSpeakersToPlay = new AudioTitleSubtitleView(getContext());
      addSpeakersView(mSpeakersToPlay);
    }
    mSpeakersToPlay.setTitle(title);
    mSpeakersToPlay.setSubTitle(subTitle);
    mSpeakersToPlay.setSubtitleClickListener(subtitleClickListener);
  }

  /**
   * Does nothing until setSpeakersToPlay has created the row, and likewise for the pause row
   * below.
   */
  public void updateSpeakerToPlay(String subTitle) {
    if (mSpeakersToPlay != null) {
      mSpeakersToPlay.setSubTitle(subTitle);
    }
  }

  public void setSpeakersToPause(String title, String subTitle, OnClickListener subtitleClickListener) {
    if(mSpeakersToPause == null) {
      mSpeakersToPause = new AudioTitleSubtitleView(getContext());
      addSpeakersView(mSpeakersToPause);
    }
    mSpeakersToPause.setTitle(title);
    mSpeakersToPause.setSubTitle(subTitle);
    mSpeakersToPause.setSubtitleClickListener(subtitleClickListener);
  }

  public void updateSpeakerToPause(String subTitle) {
    if (mSpeakersToPause != null) {
      mSpeakersToPause.setSubTitle(subTitle);
    }
  }

  private void addSpeakersView(AudioTitleSubtitleView speakerView) {
    // Only a row that follows an existing one gets a top margin, so the first row sits flush.
    if(mAudioSpeakersView.getChildCount() > 0) {
      speakerView.setMargin(0,10,0,0);
    }
    mAudioSpeakersView.addView(speakerView);
  }

  /**
   * GONE also removes the buttons' space from the layout.
   */
  public void setEditMode(boolean editMode) {
    if(editMode) {
      mBtnEditFavourite.setVisibility(View.VISIBLE);
      mBtnEditSpeakers.setVisibility(View.VISIBLE);
    } else {
      mBtnEditFavourite.setVisibility(View.GONE);
      mBtnEditSpeakers.setVisibility(View.GONE);
    }
  }

  public void setOnEditClickListener(OnAudioEditClickListener onEditClickListener) {
    mOnAudioEditClickListener = onEditClickListener;
  }

  @Override
  public void onClick(View view) {
    // Clicks are ignored without a listener. The favourite button and favourite view share one
    // callback, as do the speakers button and container; the clicked view is passed on so the
    // receiver can tell them apart.
    if (mOnAudioEditClickListener != null) {
      if(view.getId() == R.id.btn_edit_favourite || view.getId() == R.id.audio_favorite_view) {
        mOnAudioEditClickListener.onFavouriteEditClick(view);
      } else if(view.getId() == R.id.btn_edit_speakers || view.getId() == R.id.speakers_container) {
        mOnAudioEditClickListener.onSpeakersEditClick(view);
      }
    }
  }

  /**
   * Disabling keeps the views visible but stops the edit button and favourite view from taking
   * clicks, and fades the whole favourite container to 30 percent opacity.
   */
  public void setFavouriteEnabled(boolean enable) {
    mBtnEditFavourite.setEnabled(enable);
    mAudioFavouriteView.setClickable(enable);
    if (enable){
      this.findViewById(R.id.audio_favorite_container).setAlpha(1f);
    }else{
      this.findViewById(R.id.audio_favorite_container).setAlpha(0.3f);
    }

  }


}
