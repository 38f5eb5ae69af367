/*
 * Shows one integration's details and drives its revocation. The constructor turns the integration
 * into a view model once. start either reports an error when there is no integration, or displays
 * that model and builds a revoker that matches the integration type. Revocation runs as
 * revokeClicked followed by revokeConfirmed or cancelRevocation. The revoker reports back through
 * this presenter, as its IRevocationStatusListener, in waitingForConfirmation and
 * onRevocationComplete.
 */
package com.dradalor.lutronconnect.presenter;

import android.content.Context;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.lhcexceptions.NoWifiException;
import com.dradalor.lutronconnect.communication.integrations.LocalIntegrationRevoker;
import com.dradalor.lutronconnect.communication.integrations.RemoteIntegrationRevoker;
import com.dradalor.lutronconnect.interfaces.viewpresentercontract.ConnectionDetailsContract;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.sharedutils.integrations.enums.IntegrationAccessScopeEnum;
import com.dradalor.sharedutils.integrations.enums.IntegrationTypeEnum;
import com.dradalor.sharedutils.integrations.interfaces.IIntegration;
import com.dradalor.sharedutils.integrations.interfaces.IPairingEventStringer;
import com.dradalor.sharedutils.integrations.interfaces.IRevocationStatusListener;
import com.dradalor.sharedutils.integrations.interfaces.IRevoker;
import com.dradalor.uicomponents.viewmodels.IntegrationViewModel;
import com.dradalor.uicomponents.viewmodels.helpers.IntegrationHelper;

import java.text.DateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

public class ConnectionDetailsPresenter implements ConnectionDetailsContract.Presenter, IRevocationStatusListener {

    private Context mContext;
    private IntegrationViewModel mIntegrationViewModel;
    private ConnectionDetailsContract.View mDetailsView;
    private IIntegration mIntegration;
    private IRevoker mRevoker = null;

    public ConnectionDetailsPresenter(Context context, IIntegration integration) {
        mContext = context;
        mIntegration = integration;
        // With a null integration the view model stays null; start checks the integration first
        // and returns before the model is ever used.
        if (mIntegration != null) {
            mIntegrationViewModel = convertIntegrationToViewModel();
        }
    }

    private IntegrationViewModel convertIntegrationToViewModel() {
        // These two maps and the date stringer are the text IntegrationHelper uses to label the
        // integration: pairing type, access scope and setup time.
        Map<IntegrationTypeEnum, String> pairingText = new EnumMap<>(IntegrationTypeEnum.class);
        pairingText.put(IntegrationTypeEnum.LOCAL, mContext.getString(R.string.lbl_pairing_type_local));
        pairingText.put(IntegrationTypeEnum.REMOTE, mContext.getString(R.string.lbl_pairing_type_remote));

        String defaultSystemDisplayName;
        // If no default system is loaded, the default-system-name string stands in, so the
        // single-home label is always filled.
        try {
            defaultSystemDisplayName = SystemManager.getInstance().getDefaultSystem().getDisplayName(mContext);
        } catch (SystemNotLoadedException ignored) {
            defaultSystemDisplayName = mContext.getString(R.string.default_system_name);
        }

        Map<IntegrationAccessScopeEnum, String> accessScopeText = new EnumMap<>(IntegrationAccessScopeEnum.class);
        // Single-home scope is labelled with the home's name upper-cased in the device locale;
        // multi-home gets the all-homes label unchanged.
        accessScopeText.put(IntegrationAccessScopeEnum.SINGLE_HOME, defaultSystemDisplayName.toUpperCase(Locale.getDefault()));
        accessScopeText.put(IntegrationAccessScopeEnum.MULTI_HOME, mContext.getString(R.string.lbl_all_homes));

        IPairingEventStringer dateStringer = new IPairingEventStringer() {
            @Override
            public String getString(Date date) {
                // Formats the pairing date in the long date style of the default locale and
                // inserts it into the setup-timestamp string.
                return mContext.getString(R.string.lbl_connection_setup_timestamp, DateFormat.
                        getDateInstance(DateFormat.LONG).
                        format(date));
            }
        };

        return IntegrationHelper.getViewModelForIntegration(mIntegration, pairingText, accessScopeText, dateStringer);
    }

    @Override
    public void setView(ConnectionDetailsContract.View view) {
        mDetailsView = view;
    }

    @Override
    public void start() {
        if (mIntegration == null) {
            mDetailsView.showErrorAndGTFO();
            return;
        }

        mDetailsView.displayIntegrationDetails(mIntegrationViewModel);
        // A new revoker is built on every start, so calling start again, as cancelRevocation does,
        // replaces any earlier one.
        if (mIntegration.getType() == IntegrationTypeEnum.LOCAL) {
            mRevoker = new LocalIntegrationRevoker(mContext, mIntegration);
        } else {
            mRevoker = new RemoteIntegrationRevoker(mIntegration);
        }
    }

    /**
     * Sets a revoker to use instead of the one created in start().
     * @param revoker An IRevoker instance that you want to use.
     */
    void setRevoker(IRevoker revoker) {
        mRevoker = revoker;
    }

    @Override
    public void revokeClicked() {
        mDetailsView.showMessageToConfirmRevocation(mIntegrationViewModel);
    }

    @Override
    public void revokeConfirmed() {
        // Progress is shown before revoke starts, because the outcome arrives later through the
        // callbacks below, which replace it.
        mDetailsView.showRevocationInProgress();
        mRevoker.revoke(this);

        // Counted once per confirmation, whatever the outcome of the revocation.
        DradalorAnalytics.incrementProfileAttribute(mContext.getString(R.string.profile_number_of_times_revoked_a_connection), 1L);
    }

    @Override
    public void cancelRevocation() {
        // cancel the revoker, and reset back to the initial state of the view
        mRevoker.cancel();
        // Besides redisplaying the details, start swaps the cancelled revoker for a fresh one.
        start();
    }

    @Override
    public void waitingForConfirmation(IntegrationTypeEnum integrationType) {
        // Only local revocations ask the user for a further confirmation; other types are ignored
        // here.
        if (integrationType == IntegrationTypeEnum.LOCAL) {
            mDetailsView.showConfirmationToRevokeLocal();
        }
    }

    @Override
    public void onRevocationComplete(Exception e) {
        // A null exception means success. For a local integration, NoWifiException gets the wifi
        // message and every other failure gets the local message. Any remote failure gets the
        // single remote message.
        if (e != null) {
            if (mIntegration.getType() == IntegrationTypeEnum.LOCAL) {
                if (e instanceof NoWifiException) {
                    mDetailsView.showWifiRequiredMessage();
                } else {
                    mDetailsView.showLocalRevocationFailureMessage();
                }
            } else {
                mDetailsView.showRemoteRevocationFailureMessage();
            }
        } else {
            mDetailsView.onRevoked();
            // ConnectionsListPresenter registers itself as this integration's observer when an
            // item is clicked, and its update clears its cached list.
            mIntegration.notifyObserver();
        }
    }

}
