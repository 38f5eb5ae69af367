/*
 * Shows a fixed help layout and sets the screen title through the host activity once the view is
 * created.
 */
package com.dradalor.lutronconnect.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;

public class NoCodeHelpFragment extends BaseDradalorFragment {
    IFragmentTitleListener mFragmentListener = null;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement IFragmentTitleListener; otherwise this cast throws when the
        // fragment attaches.
        mFragmentListener = (IFragmentTitleListener)context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.no_code_help_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set here rather than in onAttach, so getString runs with the view already
        // built.
        setupHeader();
    }


    @Override
    public void setupHeader(){
        mFragmentListener.setTitle(getString(R.string.lbl_how_to_get_code));
    }
}
