package com.dradalor.lutronconnect.voice.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dradalor.lutronconnect.R;

/**
 * Shown in place of the voice integration screens when the bridge reports no voice assistant
 * service, i.e. its firmware is too old for voice assistants: a single message asking for a
 * bridge firmware update.
 */
public class VoiceIntegrationBridgeFirmwareErrorFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code instead of inflated. The inflater's context carries the host's theme into
        // the text view.
        TextView messageView = new TextView(inflater.getContext());
        messageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The screen's horizontal margin is used on all four sides, so the message keeps the same
        // inset top and bottom too.
        int margin = getResources().getDimensionPixelSize(R.dimen.screen_horizontal_margin);
        messageView.setPadding(margin, margin, margin, margin);
        messageView.setText(R.string.voice_integration_bridge_firmware_error);
        return messageView;
    }
}
