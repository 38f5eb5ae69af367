/*
 * Defines the two sides of a screen showing one integration's details and handling its revocation.
 * The presenter receives start, revoke click, confirmation and cancel. It drives the view through
 * details, Wi-Fi, progress, confirmation, failure and revoked callbacks.
 */
package com.dradalor.lutronconnect.interfaces.viewpresentercontract;

import com.dradalor.uicomponents.viewmodels.IntegrationViewModel;

public interface ConnectionDetailsContract {
    interface View {
        void displayIntegrationDetails(IntegrationViewModel integration);

        void showWifiRequiredMessage();

        void showRevocationInProgress();

        void showConfirmationToRevokeLocal();

        void showMessageToConfirmRevocation(IntegrationViewModel integration);

        void showRemoteRevocationFailureMessage();

        void showLocalRevocationFailureMessage();

        void onRevoked();

        void showErrorAndGTFO();
    }

    interface Presenter {
        void start();

        void setView(ConnectionDetailsContract.View view);

        void revokeClicked();

        void revokeConfirmed();

        void cancelRevocation();
    }
}
