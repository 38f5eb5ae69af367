/*
 * Runs a screen where the user enters a remote-access code and submits it. The fragment collects
 * input and shows results, while a presenter decides validity and outcomes. onAttach keeps the
 * host activity as the listener. onViewCreated finds the views, wires their listeners, creates the
 * presenter and hands it an optional code taken from the arguments. Edits, the Done key and the
 * button all lead to the presenter. The presenter answers through the contract methods to enable
 * the button, show error text or progress, switch to the auto-connect layout, or navigate.
 */
package com.dradalor.lutronconnect.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.MultiHomeHelper;
import com.dradalor.lutronconnect.interfaces.viewpresentercontract.RemoteAccessWithCodeContract;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.lutronconnect.presenter.RemoteAccessWithCodePresenter;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.uicomponents.utils.ViewUtils;

public class RemoteAccessWithCodeFragment extends BaseDradalorFragment implements RemoteAccessWithCodeContract.View {

    private IRemoteAccessWithCodeFragmentListener mFragmentListener = null;
    private View mLlContainer;
    private View mViewDradalorLogo;
    private View mViewScreenBackground;
    private Button mBtnGetAccess = null;
    private TextView mTvErrorTip = null;
    private EditText mEtEnterCode = null;
    private View mRemoteAccessInfoView = null;
    private RemoteAccessWithCodeContract.Presenter mPresenter = null;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host activity implements
        // IRemoteAccessWithCodeFragmentListener, so every host must implement it.
        mFragmentListener = (IRemoteAccessWithCodeFragmentListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.remote_access_with_code_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        setupHeader();

        mBtnGetAccess = view.findViewById(R.id.btn_get_access);
        mTvErrorTip = view.findViewById(R.id.tv_error_tip);
        mEtEnterCode = view.findViewById(R.id.et_enter_code);
        mRemoteAccessInfoView = view.findViewById(R.id.tv_remote_access_info);
        TextView tvHowWillGetCode = view.findViewById(R.id.tv_how_to_get_code);
        mLlContainer = view.findViewById(R.id.container);
        mViewDradalorLogo = view.findViewById(R.id.img_dradalor_logo);
        mViewScreenBackground = view.findViewById(R.id.screen_background); 

        tvHowWillGetCode.setOnClickListener(mOnClickListener);
        mBtnGetAccess.setOnClickListener(mOnClickListener);
        mEtEnterCode.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Every edit reports the whole current text, including edits made by
                // setAccessCode, because setText also fires this watcher. The watcher reads
                // mPresenter, so no text may reach the field before the presenter is assigned
                // below.
                mPresenter.onAccessCodeChange(mEtEnterCode.getText().toString());
            }
        });
        mEtEnterCode.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // An empty field on Done returns false, so the keyboard's default handling
                // continues. Non-empty text simulates a tap, so it takes the same click path,
                // which hides the error tip and re-enables the info view.
                if(actionId == EditorInfo.IME_ACTION_DONE && !CommonUtils.isNullOrEmpty(v.getText().toString()))
                {
                    mBtnGetAccess.performClick();
                    return true;
                }
                return false;
            }
        });

        // Tints the button by multiplying its existing background with the theme's accent color.
        mBtnGetAccess.setBackground(ViewUtils.multiplyWithColor(mBtnGetAccess.getBackground(),
                                                      ViewUtils.getColorFromAttributes(getActivity(), R.attr.colorAccent)));

        mPresenter = new RemoteAccessWithCodePresenter(this);

        String accessCode = null;
        if(getArguments() != null)
        {
            // The code from the arguments is read once and then removed. A later onViewCreated on
            // the same fragment instance therefore passes null instead of handing the same code to
            // start again.
            accessCode = getArguments().getString("remote_access_otp", null);
            getArguments().remove("remote_access_otp");
        }

        // accessCode is null when there were no arguments or no stored code.
        mPresenter.start(accessCode);
    }

    @Override
    public void setupHeader()
    {
        // Relies on onAttach having already stored the listener.
        mFragmentListener.setTitle(getString(R.string.screen_header_remote_access));
    }

    // Set up UI appropriate for the current session.
    @Override
    public void setupUi(boolean auto_connect)
    {
        // Show/hide background texture as necessary.
        if(getView() != null)
        {
            // Auto-connect uses the textured drawable; otherwise the theme's transparent
            // background color is used.
            if(auto_connect)
            {
                getView().setBackground(ContextCompat.getDrawable(getContext(), R.drawable.dradalor_background));
            }
            else
            {
                getView().setBackgroundColor(ViewUtils.getColorFromAttributes(getActivity(), R.attr.dradalorBackgroundTransparent));
            }
        }

        // Show/hide action bar
        if(getActivity() != null)
        {
            // Assumes the host is an AppCompatActivity; a host without a support action bar is
            // skipped by the null check.
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if(actionBar != null)
            {
                if(auto_connect)
                {
                    actionBar.hide();
                }
                else
                {
                    actionBar.show();
                }
            }
        }
        
        // Set content visibility.
        mLlContainer.setVisibility(auto_connect ? View.GONE : View.VISIBLE);
        // The flag swaps two layouts: true hides the form and shows the logo and full-screen
        // background, false shows the form and hides both.
        mViewScreenBackground.setVisibility(auto_connect ? View.VISIBLE : View.GONE);
        mViewDradalorLogo.setVisibility(auto_connect ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAccessCode(String accessCode)
    {
        // Also fires the text watcher, so the presenter receives this value through
        // onAccessCodeChange.
        mEtEnterCode.setText(accessCode);
    }

    @Override
    public String getAccessCode()
    {
        return mEtEnterCode.getText().toString();
    }

    @Override
    public void setButtonEnabled(boolean enabled)
    {
        ViewUtils.setEnabled(mBtnGetAccess, enabled);
    }

    @Override
    public void showErrorForInvalidCode()
    {
        // Each error method disables the info view and reveals the tip. A button click reverses
        // both before the presenter is called again.
        mRemoteAccessInfoView.setEnabled(false);
        mTvErrorTip.setVisibility(View.VISIBLE);
        mTvErrorTip.setText(getString(R.string.err_invalid_access_code));
    }

    @Override
    public void showAlreadyHaveAccess(boolean currentSystem, String systemName)
    {
        mRemoteAccessInfoView.setEnabled(false);
        mTvErrorTip.setVisibility(View.VISIBLE);
        // For the current system the message names that system, falling back to the default name
        // when systemName is null or empty. Any other system gets the generic message about
        // failing to switch systems.
        if(currentSystem)
        {
            if(CommonUtils.isNullOrEmpty(systemName))
            {
                systemName = getString(R.string.default_system_name);
            }
            String errMsg = getString(R.string.error_same_system_otp, systemName);
            mTvErrorTip.setText(errMsg);
        }
        else
        {
            mTvErrorTip.setText(getString(R.string.error_temp_access_failed_switch_system));
        }
    }

    @Override
    public void showUnknownError()
    {
        mRemoteAccessInfoView.setEnabled(false);
        mTvErrorTip.setVisibility(View.VISIBLE);
        mTvErrorTip.setText(getString(R.string.alert_message_remote_access_code_failed));
    }

    @Override
    public void showProgressMessage()
    {
        // Paired with hideProgressMessage; both go through the base class's single progress
        // dialog.
        showProgressDialog(R.string.progress_message_signing_in);
    }

    @Override
    public void hideProgressMessage()
    {
        hideProgressDialog();
    }

    @Override
    public void moveToHowToGetCodeScreen()
    {
        // Navigation is delegated to the host activity through the listener.
        mFragmentListener.moveToHowToGetCodeScreen();
    }

    /**
     * One listener serves both clickable views and picks the action by view id.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(v.getId() == R.id.btn_get_access)
            {
                // INVISIBLE rather than GONE keeps the tip's space, so the layout doesn't shift
                // when an error appears or clears.
                mTvErrorTip.setVisibility(View.INVISIBLE);
                mRemoteAccessInfoView.setEnabled(true);
                mPresenter.onGetRemoteAccessClicked();
            }
            else if(v.getId() == R.id.tv_how_to_get_code)
            {
                mPresenter.onHowToGetCodeClicked();
            }
        }
    };

    @Override
    public void doneSwitchingSystem()
    {
        // Called once a system switch finishes; the helper takes the activity to the landing
        // screen.
        MultiHomeHelper.goToLandingScreen(getActivity());
    }

    /**
     * Contract the host activity must implement: a title setter inherited from
     * IFragmentTitleListener plus navigation to the how-to-get-code screen.
     */
    public interface IRemoteAccessWithCodeFragmentListener extends IFragmentTitleListener
    {
        void moveToHowToGetCodeScreen();
    }
}
