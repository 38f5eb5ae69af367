/*
 * Runs a screen that shows the current remote-assistance code and lets the user text or email it
 * to the installer, revoke it or ask for a new one. onViewCreated styles the two installer
 * buttons, sends all four clickable views through one listener, and starts a presenter that loads
 * the code. The presenter calls back to fill in dealer contacts and code details and to show
 * progress or error dialogs. Revoke and new-code requests pass through confirmation dialogs whose
 * positive buttons call back into the presenter. The text to share comes from getMessageToShare,
 * which joins the user's note with a formatted template.
 */
package com.dradalor.lutronconnect.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.interfaces.viewpresentercontract.RemoteAssistanceContract;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.lutronconnect.presenter.RemoteAssistancePresenter;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.uicomponents.utils.ViewUtils;
import com.dradalor.uicomponents.views.TitleSubtitleView;

public class RemoteAssistanceFragment extends BaseDradalorFragment implements RemoteAssistanceContract.View {

    private TextView mTvRemoteAssistanceInfo = null;
    private TextView mTvOtp = null;
    private TitleSubtitleView mBtnTextInstaller = null;
    private TitleSubtitleView mBtnEmailInstaller = null;
    private EditText mEtFeedback = null;
    private View mContainer = null;
    private View mBtnRevoke = null;
    private View mBtnNewCode = null;

    private RemoteAssistanceContract.Presenter mPresenter = null;
    /**
     * Set only when the host implements IFragmentTitleListener; otherwise it stays null. The error
     * dialogs' cancel buttons use it to go back.
     */
    private IFragmentTitleListener mTitleListener = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unlike a plain cast, the instanceof check lets a host without the listener attach
        // without an exception.
        if(context instanceof IFragmentTitleListener) {
            mTitleListener = (IFragmentTitleListener) context;
            // The title is set here at attach time, which is why setupHeader has nothing to do.
            mTitleListener.setTitle(getString(R.string.lbl_get_remote_assistance));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.remote_assistance_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The root view, which updateCodeInformation makes visible once code data arrives.
        mContainer = view;

        mTvRemoteAssistanceInfo = view.findViewById(R.id.tv_remote_assistance_info);
        mTvOtp = view.findViewById(R.id.tv_otp);
        mEtFeedback = view.findViewById(R.id.et_feedback);
        mBtnTextInstaller = view.findViewById(R.id.btn_text_installer);
        mBtnEmailInstaller = view.findViewById(R.id.btn_email_installer);
        mBtnRevoke = view.findViewById(R.id.btn_revoke_container);
        mBtnNewCode = view.findViewById(R.id.tv_new_code);
        Button mBtnRevokeText = view.findViewById(R.id.btn_revoke);

        mBtnTextInstaller.setTitle(getString(R.string.btn_title_text_installer));
        mBtnEmailInstaller.setTitle(getString(R.string.btn_title_email_installer));

        // Both sharing buttons get the same styling so their title and subtitle look alike.
        setupButton(mBtnTextInstaller);
        setupButton(mBtnEmailInstaller);

        // All four views share one listener, which dispatches by comparing view ids.
        mBtnRevoke.setOnClickListener(mOnClickListener);
        mBtnNewCode.setOnClickListener(mOnClickListener);
        mBtnTextInstaller.setOnClickListener(mOnClickListener);
        mBtnEmailInstaller.setOnClickListener(mOnClickListener);

        mPresenter = new RemoteAssistancePresenter(this);
        mPresenter.start();
    }

    @Override
    public void setupHeader() {
        // Don't need.
    }

    /**
     * Centers title and subtitle, makes both white, shrinks the subtitle, hides the divider, and
     * tints the background with the theme accent by multiplying it.
     */
    private void setupButton(TitleSubtitleView button) {
        int color = ContextCompat.getColor(getContext(), R.color.white);
        button.setTitleGravity(Gravity.CENTER_HORIZONTAL);
        button.setSubTitle1Size(getResources().getDimension(R.dimen.small));
        button.setSubTitle1Gravity(Gravity.CENTER_HORIZONTAL);
        button.setTitleTextColor(color);
        button.setSubTitle1TextColor(color);
        button.setDividerVisibility(View.GONE);
        button.setBackground(ViewUtils.multiplyWithColor(button.getBackground(), ViewUtils.getColorFromAttributes(getActivity(), R.attr.colorAccent)));
    }

    @Override
    public void showProgressForOTPRequest() {
        showProgressDialog(R.string.progress_message_fetching_otp);
    }

    @Override
    public void showProgressForRevokingOTP() {
        showProgressDialog(R.string.progress_message_deleting_otp);
    }

    @Override
    public void showAlertForConfirmingRevoke() {
        // The positive button asks the presenter to revoke. Cancel passes a null listener, so the
        // dialog simply closes.
        GUIHelper.showAlertDialog(getActivity(),
                                  getString(R.string.btn_title_revoke_access),
                                  getString(R.string.alert_message_confirm_code_revocation),
                                  getString(R.string.btn_title_revoke),
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                          mPresenter.revokeConfirmed();
                                      }
                                  },
                                  getString(R.string.cancel),
                                  null);
    }

    @Override
    public void showAlertForConfirmingNewCode() {
        // Reuses the revocation confirmation message as its body, with a continue button that asks
        // the presenter for a new code.
        GUIHelper.showAlertDialog(getActivity(),
                                  getString(R.string.alert_title_confirm_code_generation),
                                  getString(R.string.alert_message_confirm_code_revocation),
                                  getString(R.string.btn_continue),
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                          mPresenter.newCodeConfirmed();
                                      }
                                  },
                                  getString(R.string.cancel),
                                  null);
    }

    @Override
    public void setDealerPhoneNumber(String phoneNumber) {
        mBtnTextInstaller.setSubtitle1(phoneNumber);
    }

    @Override
    public void setDealerEmail(String email) {
        mBtnEmailInstaller.setSubtitle1(email);
    }

    @Override
    public void updateCodeInformation(String otp, String expTime, String expDate) {
        // Closes any progress dialog opened by the request or revoke methods before showing the
        // result.
        hideProgressDialog();
        mContainer.setVisibility(View.VISIBLE);
        mTvOtp.setText(otp);
        // When the expiry values are null or empty, shows the no-code state: alert icon, revoke
        // disabled, feedback cleared. Otherwise an empty otp means the code was claimed (alert
        // icon), and a present otp means it is still valid (no icon). Revoke is enabled in both of
        // those states.
        if(CommonUtils.isNullOrEmpty(expDate, expTime))
        {
            mTvRemoteAssistanceInfo.setText(R.string.lbl_remote_assistance_info_for_no_code);
            mTvRemoteAssistanceInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_alert, 0, 0, 0);
            ViewUtils.setEnabled(mBtnRevoke, false);
            mEtFeedback.setText("");
        }
        else
        {
            if(CommonUtils.isNullOrEmpty(otp))
            {
                mTvRemoteAssistanceInfo.setText(getString(R.string.lbl_remote_assistance_info_for_claimed_code, expTime, expDate));
                mTvRemoteAssistanceInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_alert, 0, 0, 0);
            }
            else
            {
                mTvRemoteAssistanceInfo.setText(getString(R.string.lbl_remote_assistance_info_for_valid_code, expTime, expDate));
                mTvRemoteAssistanceInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            ViewUtils.setEnabled(mBtnRevoke, true);
        }
        // Sharing and feedback depend only on otp, separately from the expiry branch. For example,
        // an empty otp with expiry values set leaves revoke enabled but disables both share
        // buttons and the feedback field.
        ViewUtils.setEnabled(mBtnEmailInstaller, !CommonUtils.isNullOrEmpty(otp));
        ViewUtils.setEnabled(mBtnTextInstaller, !CommonUtils.isNullOrEmpty(otp));
        ViewUtils.setEnabled(mEtFeedback, !CommonUtils.isNullOrEmpty(otp));
    }

    @Override
    public void showRevocationError() {
        // Retry calls revokeConfirmed again and skips the confirmation dialog; cancel leaves the
        // screen through the title listener.
        hideProgressDialog();
        GUIHelper.showAlertDialog(getActivity(),
                getString(R.string.alert_message_remote_access_code_failed),
                getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.revokeConfirmed();
                    }
                },
                getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTitleListener.goBack();
                    }
                });
    }

    @Override
    public void showCodeGenerationError() {
        hideProgressDialog();
        GUIHelper.showAlertDialog(getActivity(),
                getString(R.string.alert_message_remote_access_code_failed),
                getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry reruns start, which requests the code again from scratch.
                        mPresenter.start();
                    }
                },
                getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTitleListener.goBack();
                    }
                });
    }

    @Override
    public String getMessageToShare(String otp, String expTime, String expDate, String name, String deepLink) {
        // Builds the feedback text, two newlines, then the formatted template, and trims the
        // result. With empty feedback the string starts "\n\n" plus the template, and trim removes
        // those leading newlines, leaving only the template.
        return CommonUtils.concat(mEtFeedback.getText().toString(),
                      "\n",
                      "\n",
                      getString(R.string.remote_assistance_message, otp, deepLink, name, expTime, expDate)).trim();
    }

    /**
     * Compares against the ids of the stored views, so a view not listed here does nothing when
     * clicked.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == mBtnRevoke.getId()) {
                mPresenter.revokeClicked();
            } else if(v.getId() == mBtnNewCode.getId()) {
                mPresenter.newCodeClicked();
            } else if(v.getId() == mBtnTextInstaller.getId()) {
                // Passes the activity so the presenter can launch the texting action from it.
                mPresenter.textCodeToInstaller(getActivity());
            } else if(v.getId() == mBtnEmailInstaller.getId()) {
                // The email subject comes from a string resource; the body comes from
                // getMessageToShare.
                mPresenter.emailCodeToInstaller(getActivity(), getString(R.string.remote_assistance_subject));
            }
        }
    };
}
