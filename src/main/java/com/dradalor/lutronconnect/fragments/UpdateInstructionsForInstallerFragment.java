/*
 * Shows the firmware-update instructions as a vertical RecyclerView list of three step strings.
 * onCreateView inflates the layout, sets the title through the host's IFragmentTitleListener and
 * finds the RecyclerView. onViewCreated then builds the step list and attaches a
 * LinearLayoutManager and the adapter.
 */
package com.dradalor.lutronconnect.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.adapter.UpdateInstructionsForInstallerAdapter;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;

import java.util.ArrayList;
import java.util.List;

/* A class that displays the update instructions for the user */
public class UpdateInstructionsForInstallerFragment extends BaseDradalorFragment {

    private RecyclerView mRvUpdateInstructions = null;
    private IFragmentTitleListener mListener = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement
        // IFragmentTitleListener; onCreateView calls this listener to set the title.
        mListener = (IFragmentTitleListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater newInflater = LayoutInflater.from(getContext());
        View rootView = newInflater.inflate(R.layout.layout_update_instructions_for_installer, container, false);
        mListener.setTitle(getString(R.string.firmware_update_title));
        mRvUpdateInstructions = (RecyclerView) rootView.findViewById(R.id.rv_update_instructions);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Steps are added in the order one, two, three, and the adapter receives them in that
        // order.
        List<String> updateInstructions = new ArrayList<>();
        updateInstructions.add(getString(R.string.firmware_update_workaround_instruction_step_one_description));
        updateInstructions.add(getString(R.string.firmware_update_workaround_instruction_step_two_description));
        updateInstructions.add(getString(R.string.firmware_update_workaround_instruction_step_three_description));
        UpdateInstructionsForInstallerAdapter updateInstructionsAdapter = new UpdateInstructionsForInstallerAdapter(updateInstructions);
        mRvUpdateInstructions.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvUpdateInstructions.setAdapter(updateInstructionsAdapter);
    }

    @Override
    public void setupHeader() {

    }
}
