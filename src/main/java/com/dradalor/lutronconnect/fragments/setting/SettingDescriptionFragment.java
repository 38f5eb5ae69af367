/*
 * Shows one block of text from the "extra_text_to_display" argument and sets the host's title from
 * "extra_title", much like an info screen.
 */
package com.dradalor.lutronconnect.fragments.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;

/**
 * Fragment that will display a title and some text, similar to an info button.
 */
public class SettingDescriptionFragment extends BaseDradalorFragment {

    private IFragmentTitleListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the cast fails, mListener stays null, and onCreateView then fails when arguments are
        // present, so the host must implement IFragmentTitleListener.
        try {
            mListener = (IFragmentTitleListener) context;
        } catch (ClassCastException ex) {
            AppLog.e(ex);
        }
    }

    @Override
    public void setupHeader() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.layout_setting_description, container, false);

        Bundle args = getArguments();

        // With no arguments bundle, the layout is returned with its default text and the title is
        // left unchanged. A missing key gives null, which the TextView shows as empty.
        if (null != args) {
            String textToDisplay = args.getString("extra_text_to_display");
            TextView tvSettingDescription = (TextView) contentView.findViewById(R.id.tv_demo_setting_information);

            tvSettingDescription.setText(textToDisplay);

            String title = args.getString("extra_title");

            mListener.setTitle(title);
        }

        return contentView;
    }

}
