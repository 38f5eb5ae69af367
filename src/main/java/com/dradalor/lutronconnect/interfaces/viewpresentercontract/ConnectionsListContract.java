/*
 * Defines the view and presenter for a list of integrations. The presenter starts the load and
 * handles item clicks. The view shows progress, the grouped integrations, partial-error or remote
 * tips, or a fetch error, and navigates to an integration.
 */
package com.dradalor.lutronconnect.interfaces.viewpresentercontract;

import com.dradalor.sharedutils.integrations.interfaces.IIntegration;
import com.dradalor.uicomponents.viewmodels.IntegrationViewModel;

import java.util.List;
import java.util.Map;

public interface ConnectionsListContract {
    interface View {
        /**
         * Integrations arrive grouped: each string key maps to its own list of view models.
         */
        void displayIntegrations(Map<String, List<IntegrationViewModel>> integrationsModel);

        void showProgressWhileFetchingIntegrations();

        void hideProgressDialog();

        void showFetchingErrorAndGTFO();

        void navigateToIntegrationDetails(IIntegration iIntegration);

        void showPartialErrorTip();

        void hideErrorTip();

        void showRemoteIntegrationTip();
    }

    interface Presenter {
        void onIntegrationClicked(IntegrationViewModel integration);

        void start();

        void setView(ConnectionsListContract.View view);
    }
}
