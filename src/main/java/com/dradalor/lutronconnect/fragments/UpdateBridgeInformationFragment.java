/*
 * Shows one of two firmware-update explanations, chosen by a flavor enum passed in the fragment
 * arguments. newInstance stores the flavor, onCreateView reads it back and inflates the views, and
 * onViewCreated fills the title and explanation text for that flavor. Only the no-internet flavor
 * wires the proceed button, which sets RESULT_OK on the hosting activity and finishes it; any
 * other flavor gets the default texts. The host activity must implement IFragmentTitleListener,
 * because onAttach casts the context to it and the title is set through it when the view is
 * created.
 */
package com.dradalor.lutronconnect.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.uicomponents.utils.ViewUtils;

/*  A class for displaying the bridge update information ui based on the current conditions.
*  */
public class UpdateBridgeInformationFragment extends BaseDradalorFragment {

    private static final String LOGGER_TAG = UpdateBridgeInformationFragment.class.getSimpleName();
    private IFragmentTitleListener mListener = null;
    private TextView mTvUpdateInfoTitle = null;
    private TextView mTvUpdateExplanation = null;
    private UpdateBridgeInformationFlavorEnum mCurrentFlavor = null;
    private Button mBtnProceedAnyway = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement
        // IFragmentTitleListener.
        mListener = (IFragmentTitleListener) context;
    }

    public static UpdateBridgeInformationFragment newInstance(UpdateBridgeInformationFlavorEnum updateBridgeInformationFlavor) {

        UpdateBridgeInformationFragment fragment = new UpdateBridgeInformationFragment();
        Bundle args = new Bundle();
        // The same key is read back in initDataFromArguments.
        args.putSerializable("current_fragment_flavor", updateBridgeInformationFlavor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates from a LayoutInflater taken from the fragment's own context, not from the
        // inflater passed in.
        LayoutInflater contextThemeWrapper = LayoutInflater.from(getContext());
        View rootView = contextThemeWrapper.inflate(R.layout.update_bridge_information_layout, container, false);

        mListener.setTitle(getString(R.string.firmware_update_title));
        // Must run before onViewCreated, which switches on the flavor read here.
        initDataFromArguments();
        mTvUpdateInfoTitle = (TextView) rootView.findViewById(R.id.tv_update_info_title);
        mTvUpdateExplanation = (TextView) rootView.findViewById(R.id.tv_update_explanation);

        mBtnProceedAnyway = (Button) rootView.findViewById(R.id.btn_proceed_anyway);
        // The button's current background and the theme's colorAccent value go to
        // ViewUtils.multiplyWithColor, and the returned drawable becomes the new background.
        final Drawable background = mBtnProceedAnyway.getBackground();
        final int accentColor = ViewUtils.getColorFromAttributes(getActivity(), R.attr.colorAccent);
        mBtnProceedAnyway.setBackground(ViewUtils.multiplyWithColor(background,accentColor));
        return rootView;
    }

    private void initDataFromArguments() {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            mCurrentFlavor = (UpdateBridgeInformationFlavorEnum) arguments.getSerializable("current_fragment_flavor");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        AppLog.i(LOGGER_TAG, "Updating the UI based on current flavor : " + mCurrentFlavor);
        switch (mCurrentFlavor) {
            case UPDATE_BRIDGE_INFORMATION_WITHOUT_INTERNET: {
                mTvUpdateInfoTitle.setText(R.string.firmware_update_workaround_update_no_internet_label);
                mTvUpdateExplanation.setText(R.string.firmware_update_workaround_update_explanation_with_proceed);
                mBtnProceedAnyway.setVisibility(View.VISIBLE);
                mBtnProceedAnyway.setOnClickListener(mOnProceedAnywayClickListener);
                break;
            }
            // The why-update flavor and any other value share the default texts and leave the
            // proceed button as the layout declares it.
            case UPDATE_BRIDGE_INFORMATION_WHY_UPDATE_REQUIRED:
            default: {
                mTvUpdateInfoTitle.setText(R.string.firmware_update_workaround_update_importance_label);
                mTvUpdateExplanation.setText(R.string.firmware_update_workaround_update_explanation);
                break;
            }
        }
    }

    /* Listener for handling proceed anyway based on the current flavor */
    private View.OnClickListener mOnProceedAnywayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The result is set before finishActivity so that the activity finishes with
            // RESULT_OK.
            getActivity().setResult(Activity.RESULT_OK);
            finishActivity();
        }
    };

    @Override
    public void setupHeader() {

    }

    /* Represents the different ui flavors for this fragment
    *  That can be UPDATE_BRIDGE_INFORMATION_WITHOUT_INTERNET/UPDATE_BRIDGE_INFORMATION_WHY_UPDATE_REQUIRED.
    * */
    public enum UpdateBridgeInformationFlavorEnum {
        UPDATE_BRIDGE_INFORMATION_WITHOUT_INTERNET,
        UPDATE_BRIDGE_INFORMATION_WHY_UPDATE_REQUIRED
    }

}
