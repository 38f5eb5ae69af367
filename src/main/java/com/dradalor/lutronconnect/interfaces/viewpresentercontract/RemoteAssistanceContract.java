/*
 * Defines the view and presenter for a one-time remote assistance code. The presenter handles
 * requests for a new code and revocation, each followed by a confirm call, and sharing by text or
 * email. The view shows alerts, progress, errors, code expiry details and dealer contacts.
 */
package com.dradalor.lutronconnect.interfaces.viewpresentercontract;

import android.content.Context;

public interface RemoteAssistanceContract {
    interface View {
        Context getContext();

        void showAlertForConfirmingRevoke();

        void showProgressForRevokingOTP();

        void showProgressForOTPRequest();

        void showAlertForConfirmingNewCode();

        void updateCodeInformation(String otpCode, String expirationDate, String expirationTime);

        void showCodeGenerationError();

        void showRevocationError();

        void setDealerPhoneNumber(String phoneNumber);

        void setDealerEmail(String dealerEmail);

        /**
         * Returns share text assembled from the code, its expiry date and time, and the dealer
         * phone number and email.
         */
        String getMessageToShare(String otpCode, String expirationDate, String expirationTime,
                                 String dealerPhoneNumber, String dealerEmail);
    }

    interface Presenter {
        void start();

        void newCodeClicked();

        void newCodeConfirmed();

        void revokeClicked();

        void revokeConfirmed();

        void textCodeToInstaller(Context context);

        void emailCodeToInstaller(Context context, String subject);
    }
}
