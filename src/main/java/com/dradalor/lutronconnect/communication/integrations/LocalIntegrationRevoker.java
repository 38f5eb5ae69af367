/*
 * Revokes a local integration by running a bridge setup session against the default system. The
 * constructor opens an admin-role session for that system's URL and formatted MAC address, and
 * revoke() starts it with connect(). Session callbacks then move the flow forward in order. An
 * established connection leads to elevate(), granted permissions lead to wiping the organization
 * named by the integration's ID, and a finished wipe leads to cancelling the session and reporting
 * success. Errors end the flow with an exception instead. The status listener stored by revoke()
 * is shared with these callbacks, so revoke() must run before they fire.
 */
package com.dradalor.lutronconnect.communication.integrations;

import android.content.Context;
import android.os.Handler;

import com.dradalor.bridgesetup.BridgeSetupListener;
import com.dradalor.bridgesetup.BridgeSetupManager;
import com.dradalor.bridgesetup.BridgeSetupOutput;
import com.dradalor.bridgesetup.BridgeSetupSession;
import com.dradalor.bridgesetup.enums.PairingRoleEnum;
import com.dradalor.bridgesetup.helper.BridgePairer;
import com.dradalor.lutronconnect.cloud.DeviceLoginCommunicatorManager;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.lhcexceptions.NoWifiException;
import com.dradalor.lutronconnect.helper.TLSTrustProvider;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.threadjumper.BridgeSetupUiListener;
import com.dradalor.networkclient.discoveryhelper.bridgefinder.DeviceFinderTypeEnum;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.sharedutils.integrations.enums.IntegrationTypeEnum;
import com.dradalor.sharedutils.integrations.interfaces.IIntegration;
import com.dradalor.sharedutils.integrations.interfaces.IRevocationStatusListener;
import com.dradalor.sharedutils.integrations.interfaces.IRevoker;

public class LocalIntegrationRevoker implements IRevoker {

    private final IIntegration mIntegration;
    private IRevocationStatusListener mStatusListener;
    /**
     * Stays null when the default system could not be loaded, and both revoke() and cancel() check
     * for that.
     */
    private BridgeSetupSession mSetupSession;

    public LocalIntegrationRevoker(Context context, IIntegration integration) {

        this.mIntegration = integration;

        ProcessorSystem home = null;

        // A SystemNotLoadedException is only logged, so home stays null, no session is built, and
        // a later revoke() fails at once.
        try {
            home = SystemManager.getInstance().getDefaultSystem();
        }
        catch(SystemNotLoadedException e){
            AppLog.e(e);
        }

        if (home != null) {
            // A Handler built with no arguments binds to the looper of the thread running this
            // constructor, and Android throws if that thread has no looper.
            BridgeSetupListener uiListener = new BridgeSetupUiListener(mBridgeSetupListener, new Handler());
            mSetupSession = BridgeSetupManager.getInstance().newSession(context,
                    uiListener, PairingRoleEnum.Admin, new DeviceFinderTypeEnum[]{ DeviceFinderTypeEnum.CONNECT },
                    home.getUrl(),
                    CommonUtils.formatMacAddress(home.getMacAddress()),
                    null,
                    new BridgePairer(new TLSTrustProvider(context)),
                    DeviceLoginCommunicatorManager.getCommunicator(),
                    null,
                    null);
        }
    }

    @Override
    public synchronized void revoke(IRevocationStatusListener statusListener) {
        // Stored before connect() because the session callbacks report through mStatusListener.
        mStatusListener = statusListener;
        if (mSetupSession == null) {
            // With no session the failure is reported synchronously on the caller's thread, and
            // nothing asynchronous starts.
            statusListener.onRevocationComplete(new IllegalStateException("Could not start the setup session"));
        } else {
            mSetupSession.connect();
        }
    }

    @Override
    public synchronized void cancel() {
        if (mSetupSession == null) {
            return;
        }
        // Clears the session's listener before cancelling, so this object is no longer registered
        // for callbacks, and the caller gets no completion from cancel().
        mSetupSession.updateListener(null);
        mSetupSession.cancel();
    }

    /**
     * Only the connection, elevation, wipe and error callbacks act, and the other callbacks are
     * left empty because revocation does not use them.
     */
    private BridgeSetupListener mBridgeSetupListener = new BridgeSetupListener() {
        @Override
        public void paired() {
        }

        @Override
        public void LAPConnectionEstablished() {
            // Asks for elevated permissions and tells the caller that confirmation for the LOCAL
            // integration type is awaited, and elevatedPermissionsGranted continues the flow.
            mSetupSession.elevate();
            mStatusListener.waitingForConfirmation(IntegrationTypeEnum.LOCAL);
        }

        @Override
        public void elevatedPermissionsGranted() {
            // The integration's ID selects the organization to wipe, and organizationWiped
            // follows.
            mSetupSession.wipeOrganization(mIntegration.getID());
        }

        @Override
        public void organizationWiped() {
            // The session is cancelled before success is reported with a null exception, because
            // nothing more is needed from it.
            mSetupSession.cancel();
            mStatusListener.onRevocationComplete(null);
        }

        @Override
        public void powerCycleRequired() {
        }

        @Override
        public void bridgeAlreadyAssociated() {
        }

        @Override
        public void onError(BridgeSetupSession.Error error) {
            // Only NoWifiConnected maps to a NoWifiException, and every other error becomes a
            // generic IllegalStateException.
            if (error == BridgeSetupSession.Error.NoWifiConnected) {
                mStatusListener.onRevocationComplete(new NoWifiException());
            } else {
                mStatusListener.onRevocationComplete(new IllegalStateException("The revocation failed due to unknown error"));
            }
        }

        @Override
        public void unknownManufacturingBridgeFound() {
        }

        @Override
        public void accountWiped() {
        }

        @Override
        public void otherAssociationIssue() {
        }

        @Override
        public void setupComplete(BridgeSetupOutput control) {

        }

        @Override
        public void showIntegrationNotification(String macAddress, String token) {

        }

        @Override
        public void waitForUpdateRequired(long sleepMs) {

        }

        @Override
        public void updateTroubleshootingComplete() {

        }
    };
}
