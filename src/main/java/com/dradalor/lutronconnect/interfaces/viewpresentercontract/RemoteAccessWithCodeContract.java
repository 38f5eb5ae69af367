/*
 * Defines the view and presenter for entering an access code to gain remote access. The presenter
 * receives the starting code, each edit and button clicks. The view reports the current code and a
 * Context, and shows button state, progress, errors, existing-access notices and navigation.
 */
package com.dradalor.lutronconnect.interfaces.viewpresentercontract;

import android.content.Context;

public interface RemoteAccessWithCodeContract {
    interface View {
        void hideProgressMessage();

        void setupUi(boolean isRemoteAccessConnected);

        String getAccessCode();

        void setAccessCode(String accessCode);

        void setButtonEnabled(boolean enableButton);

        void showProgressMessage();

        void showErrorForInvalidCode();

        void moveToHowToGetCodeScreen();

        void doneSwitchingSystem();

        void showAlreadyHaveAccess(boolean isRemoteAccessConnected, String processorUuid);

        Context getContext();

        void showUnknownError();
    }

    interface Presenter {
        void onGetRemoteAccessClicked();

        void onHowToGetCodeClicked();

        void onAccessCodeChange(String accessCode);

        void start(String accessCode);
    }
}
