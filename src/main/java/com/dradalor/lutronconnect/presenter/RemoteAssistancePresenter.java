package com.dradalor.lutronconnect.presenter;

import android.content.Context;
import android.net.Uri;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.cloudthings.models.RemoteAccessCodeModel;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.cloud.DeviceLoginCommunicatorManager;
import com.dradalor.lutronconnect.common.AndroidGeneralHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.communication.callable.OTPCreateCallable;
import com.dradalor.lutronconnect.communication.callable.OTPDeleteCallable;
import com.dradalor.lutronconnect.communication.callable.OTPReadCallable;
import com.dradalor.lutronconnect.interfaces.viewpresentercontract.RemoteAssistanceContract;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.DealerInfo;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.taskframework.interfaces.ContinuationInjection;
import com.dradalor.taskframework.interfaces.OnCompleteListener;
import com.dradalor.taskframework.utils.TimedCallables;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

// presenter implementation for Remote Assistance screen
public class RemoteAssistancePresenter implements RemoteAssistanceContract.Presenter {

    private final RemoteAssistanceContract.View mView;

    private String mMacAddress = null;
    private String mDisplayName = null;
    private String mCode = null;
    /**
     * Index 0 and 1 hold the two parts returned by normalizeDate, passed on to the view as a pair;
     * until a code arrives both are null.
     */
    private String[] mNormalizedExpiryDate = new String[2];
    private DealerInfo mDealerInfo = null;
    private final String mAccessToken;

    /**
     * If no default system is loaded the MAC address and display name stay null, and start() then
     * shows the code generation error instead of calling the backend.
     */
    public RemoteAssistancePresenter(RemoteAssistanceContract.View view) {
        mView = view;
        try {
            ProcessorSystem system = SystemManager.getInstance().getDefaultSystem();
            mMacAddress = system.getMacAddress();
            mDisplayName = system.getDisplayName(mView.getContext());
        } catch (SystemNotLoadedException e) {
            AppLog.e(e);
        }
        mAccessToken = SystemManager.getInstance().getAccessToken();
    }

    @Override
    public void start() {
        // Dealer contacts are filled in before the MAC check, so they still show when code
        // generation cannot run.
        mDealerInfo = ProjectManager.getInstance().getDefaultProject().getDealerInfo();
        if (null != mDealerInfo) {
            String dealerNumber = getDealerContactNumber(mDealerInfo);
            if (!CommonUtils.isNullOrEmpty(dealerNumber)) {
                mView.setDealerPhoneNumber(dealerNumber);
            }
            if (!CommonUtils.isNullOrEmpty(mDealerInfo.getEmail()))
                mView.setDealerEmail(mDealerInfo.getEmail());
        }
        // Both the MAC address and the display name are needed: the MAC keys the code on the
        // backend and the name goes into the shared message.
        if (CommonUtils.isNullOrEmpty(mMacAddress, mDisplayName)) {
            mView.showCodeGenerationError();
            return;
        }

        // fetch One time password from remote
        mView.showProgressForOTPRequest();
        getOtpTask(mAccessToken, mMacAddress).execute(new OnCompleteListener() {

            @Override
            public void onComplete(List results, boolean hasErrors) {
                // On success the composed task's first result is the read or newly created code
                // model.
                if (!hasErrors)
                    handleOTPResponse((RemoteAccessCodeModel) results.get(0));
                else
                    mView.showCodeGenerationError();
            }
        }, TaskComposer.UI_THREAD_EXECUTOR);
    }

    @Override
    public void revokeClicked() {
        mView.showAlertForConfirmingRevoke();
    }

    // user clicks yes on alert to confirm revoke.
    @Override
    public void revokeConfirmed() {
        // ask the backend to delete the current code
        mView.showProgressForOTPRequest();
        getDeleteOTPTask(mAccessToken, mMacAddress).execute(new OnCompleteListener() {
            @Override
            public void onComplete(List results, boolean hasErrors) {
                if (!hasErrors) {
                    // A successful delete clears the stored code and blanks the code fields on the
                    // view.
                    handleOTPResponse(null);
                } else {
                    mView.showRevocationError();
                }
            }
        }, TaskComposer.UI_THREAD_EXECUTOR);
    }

    @Override
    public void newCodeClicked() {
        // With no current code there is nothing to replace, so the confirmation alert is skipped.
        if (CommonUtils.isNullOrEmpty(mCode)) { // no current code to replace, so generate one without asking.
            newCodeConfirmed();
            return;
        }
        mView.showAlertForConfirmingNewCode();
    }

    // user clicks yes on alert.
    @Override
    public void newCodeConfirmed() {
        mView.showProgressForOTPRequest();
        getOtpGenerateTask(mAccessToken, mMacAddress).execute(new OnCompleteListener() {
            @Override
            public void onComplete(List results, boolean hasErrors) {
                if (!hasErrors) {
                    handleOTPResponse((RemoteAccessCodeModel) results.get(0));
                } else {
                    mView.showCodeGenerationError();
                }
            }
        }, TaskComposer.UI_THREAD_EXECUTOR);
    }

    @Override
    public void textCodeToInstaller(Context context) {
        // Cell number is preferred over the phone number; this may be null if the dealer has
        // neither.
        String dealerContact = getDealerContactNumber(mDealerInfo);
        String message = mView.getMessageToShare(mCode, mNormalizedExpiryDate[0], mNormalizedExpiryDate[1], mDisplayName, getDeepLink(context));

        AndroidGeneralHelper.sendTextMessage(context, dealerContact, message);

        DradalorAnalytics.incrementProfileAttribute(context.getString(R.string.profile_number_of_times_remote_assistance_otp_sent), 1L);
    }

    @Override
    public void emailCodeToInstaller(Context context, String emailSubject) {
        String message = mView.getMessageToShare(mCode, mNormalizedExpiryDate[0], mNormalizedExpiryDate[1], mDisplayName, getDeepLink(context));
        // With no dealer info the email goes to a single empty recipient, which the user has to
        // fill in.
        AndroidGeneralHelper.sendEmail(context, new String[]{mDealerInfo != null ? mDealerInfo.getEmail() : ""}, emailSubject, message);
        DradalorAnalytics.incrementProfileAttribute(context.getString(R.string.profile_number_of_times_remote_assistance_otp_sent), 1L);
    }

    /**
     * Get Deep link containing One time password.
     *
     * @param context context used to read the link resources
     * @return Deep Link constructed from OTP
     */
    private String getDeepLink(Context context) {
        // The otp query parameter carries mCode, which is null when the code is claimed or
        // revoked.
        Uri deepLink = new Uri.Builder()
                .scheme(context.getString(R.string.app_deep_link_scheme))
                .encodedAuthority(context.getString(R.string.remote_access_deep_link_host))
                .appendQueryParameter("otp", mCode)
                .build();
        // get the redirect URI using which the link can be shared.
        return DeviceLoginCommunicatorManager.getCommunicator().getDeepLinkRedirectUri(deepLink).toString();
    }

    /**
     * This function reads the existing OTP of the PSYS and, if there is none,
     * generates a new one using OTPCreateCallable.
     * OTP is tied to macAddress(deviceId) of PSYS on the backend.
     *
     * @param accessToken Library access token
     * @param macAddress  Mac id of Processor System.
     * @return Composed task
     */
    public TaskComposer getOtpTask(final String accessToken, final String macAddress) {
        // The read step's result feeds the injection below, which decides whether a create call is
        // needed.
        return new TaskComposer()
                .followWith(true,
                        new OTPReadCallable(accessToken, macAddress))
                .followWith(false,
                        new ContinuationInjection() {
                            @Override
                            public List inject(List callables) {
                                // if there is no previous OTP generated, then generate new OTP
                                if (CommonUtils.isNullOrEmpty(callables) || !(callables.get(0) instanceof RemoteAccessCodeModel))
                                    return Collections.singletonList(
                                            getOtpGenerateTask(accessToken, macAddress));
                                else {
                                    return Collections.singletonList(TimedCallables.forResult((RemoteAccessCodeModel) callables.get(0)));
                                }
                            }
                        });
    }

    /**
     * This function generate an OTP associated with the PSYS. OTP is tied to macAddress(deviceId) of PSYS on the backend.
     *
     * @param accessToken Library access token
     * @param macAddress  Mac id of Processor System.
     * @return Generated OTP Task
     */
    public TaskComposer getOtpGenerateTask(final String accessToken, final String macAddress) {
        return new TaskComposer(new OTPCreateCallable(mView.getContext(), accessToken, macAddress));
    }

    /**
     * This function delete any existing OTP for the PSYS. OTP is tied to macAddress(deviceId) of PSYS on the backend.
     *
     * @param accessToken Library access token
     * @param macAddress  Mac id of Processor System.
     * @return Delete OTP Task
     */
    public TaskComposer getDeleteOTPTask(final String accessToken, final String macAddress) {
        return new TaskComposer(new OTPDeleteCallable(accessToken, macAddress));
    }

    /**
     * Handle OTP generated or read from backend.
     *
     * @param model OTP model associated with the device.
     */
    void handleOTPResponse(RemoteAccessCodeModel model) {
        // Cleared first so a revoked or claimed code is never shared from a stale value.
        mCode = null;
        if (null == model) {
            mView.updateCodeInformation(null, null, null);
            return;
        }
        // A claimed code keeps its expiry on screen but the code itself is not shown or shared.
        if (!model.isClaimed()) {
            mCode = model.getCode();
        }

        // Expiry is relative to now: with expiresIn of 3600, a response at 10:00 local time gives
        // 11:00.
        final int seconds = model.getExpiresIn();
        Calendar time = Calendar.getInstance();
        time.setTimeZone(TimeZone.getDefault());
        time.add(Calendar.SECOND, seconds);

        mNormalizedExpiryDate = GeneralHelper.DateUtils.normalizeDate(time.getTime());

        // shown to user
        mView.updateCodeInformation(mCode, mNormalizedExpiryDate[0], mNormalizedExpiryDate[1]);
    }

    /**
     * Returns the cell number if set, else the phone number, else null; a null dealerInfo also
     * gives null.
     */
    private String getDealerContactNumber(DealerInfo dealerInfo) {
        String dealerNumber = null;
        if (null != dealerInfo) {
            if (!CommonUtils.isNullOrEmpty(dealerInfo.getCellNumber()))
                dealerNumber = dealerInfo.getCellNumber();
            else if (!CommonUtils.isNullOrEmpty(dealerInfo.getPhoneNumber()))
                dealerNumber = dealerInfo.getPhoneNumber();
        }
        return dealerNumber;
    }
}
