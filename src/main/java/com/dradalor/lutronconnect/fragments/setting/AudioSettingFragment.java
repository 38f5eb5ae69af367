/*
 * Shows the audio settings screen: when the view is created it asks the host activity, reached
 * through the title listener captured in onAttach, to show the audio title, then inflates the
 * static audio settings layout.
 */
package com.dradalor.lutronconnect.fragments.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;

/**
 * Audio Setting Fragment
 */

public class AudioSettingFragment extends BaseDradalorFragment {

    private IFragmentTitleListener mListener;

    public AudioSettingFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the title listener; a failed cast is only logged,
            // leaving mListener unset for onCreateView.
            mListener = (IFragmentTitleListener)context;
        } catch (ClassCastException ce) { AppLog.e(ce); }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListener.setTitle(getString(R.string.audio));
        return inflater.inflate(R.layout.layout_audio_settings, container, false);
    }


    /***************************************
     * *        OVERRIDDEN BASE METHODS
     ***************************************/

    @Override
    public void setupHeader() {

    }
}
