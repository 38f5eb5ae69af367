/*
 * Handles a bridge that has just been paired over the LAP client. It tells the UI once that
 * pairing is done, then acts on the user's choice to associate the bridge with the account, wipe
 * it, skip association or cancel. Association first waits for the bridge to cross sign the
 * association server, then sends the token, the app key pair's private key, the MAC address and
 * the app's local certificate to the communicator. Recoverable association failures post an update
 * and return this, which keeps the client open so the user can choose again. Every exit from the
 * state either disconnects the client or hands it to the next state.
 */
package com.dradalor.bridgesetup.setupstates;

import android.content.Context;

import com.dradalor.bridgesetup.BridgeSetupSession;
import com.dradalor.bridgesetup.SetupOperationBundle;
import com.dradalor.bridgesetup.SetupStateUpdate;
import com.dradalor.bridgesetup.SetupStateValueObject;
import com.dradalor.bridgesetup.client.NonblockingClient;
import com.dradalor.bridgesetup.helper.BridgePairer;
import com.dradalor.cloudthings.AuthorizationErrorEnum;
import com.dradalor.cloudthings.AuthorizationException;
import com.dradalor.cloudthings.ProcessingException;
import com.dradalor.cloudthings.models.PemModel;
import com.dradalor.logginglib.LutLog;

import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;

class Paired implements IBridgeSetupState {
    private final SetupStateValueObject mSVO;
    private final NonblockingClient mLapClient;
    private final Context mContext;
    /**
     * Repeated next calls happen whenever this state returns itself; this flag keeps them from
     * posting Paired more than once.
     */
    private boolean mPairedEventEmitted;

    private static final String LOGGER_TAG = Paired.class.getSimpleName();

    Paired(Context context, SetupStateValueObject svo, NonblockingClient lapClient) {
        mSVO = svo;
        mLapClient = lapClient;
        mContext = context;
        mPairedEventEmitted = false;
    }

    @Override
    public IBridgeSetupState next(LinkedBlockingQueue<SetupOperationBundle> stateMachinesOperationsQueue) {
        if (!mPairedEventEmitted) {
            // Emit a Paired event to be consumed by the User Prompter.
            EventBus.getDefault().post(new SetupStateUpdate(SetupStateUpdate.StatusEnum.Paired));
            mPairedEventEmitted = true;
        }

        SetupOperationBundle bundle = StateHelper.getNextOpBundle(stateMachinesOperationsQueue);
        switch (bundle.getBridgeSetupOperation()) {
            case AssociateAccount:
                if (mSVO.getToken() == null) {
                    return new Failed(mContext, mSVO, BridgeSetupSession.Error.OtherError, mLapClient);
                }
                // Waits with a limit of 10 * 1000 = 10000, and only Complete lets association go
                // ahead.
                BridgePairer.LapCrossSignStatus status = mSVO.getBridgePairer().waitForBridgeToCrossSignAssociationServer(mLapClient, 10 * 1000);
                switch (status) {
                    case Complete:
                        // Continue on to contact the server and associate the bridge.
                        break;
                    case UnrecognizedManufacturingData:
                        LutLog.d(LOGGER_TAG, "Bridge sync suspended. Bridge has unknown manufacturing");
                        EventBus.getDefault().post(new SetupStateUpdate(SetupStateUpdate.StatusEnum.UnknownManufacturing));
                        // Staying in Paired leaves the LAP client connected, so another
                        // AssociateAccount or a skip can follow.
                        return this;
                    default:
                        LutLog.d(LOGGER_TAG, "Bridge sync not completed. Bridge was not about to cross sign association server.");
                        EventBus.getDefault().post(new SetupStateUpdate(SetupStateUpdate.StatusEnum.OtherAssociationIssue));
                        return this;
                }
                try {
                    mSVO.getCommunicator().associateBridgeToAccount(
                            mSVO.getToken(),
                            mSVO.getPairingOutput().getAppSystemKeyPair().getPrivate(),
                            mSVO.getMacAddress(),
                            new PemModel(mSVO.getPairingOutput().getAppLocalCert())
                    );
                } catch (AuthorizationException e) {
                    // Only AuthorizedWithAnotherBridge gets its own update; every other
                    // authorization error is reported as OtherAssociationIssue.
                    if (e.getError() == AuthorizationErrorEnum.AuthorizedWithAnotherBridge) {
                        LutLog.d(LOGGER_TAG, "Account association failed. Bridge was already associated.");
                        EventBus.getDefault().post(new SetupStateUpdate(SetupStateUpdate.StatusEnum.BridgeAlreadyAssociated));
                    } else {
                        LutLog.d(LOGGER_TAG, "Account association failed. Unrecognized error.");
                        EventBus.getDefault().post(new SetupStateUpdate(SetupStateUpdate.StatusEnum.OtherAssociationIssue));
                    }
                    return this;
                } catch (ProcessingException e) {
                    LutLog.d(LOGGER_TAG, "Account association failed. Unrecognized error.");
                    EventBus.getDefault().post(new SetupStateUpdate(SetupStateUpdate.StatusEnum.OtherAssociationIssue));
                    return this;
                }
                // Association succeeded, so the LAP client is closed before moving to
                // ShowingIntegrations, which is built without it.
                mLapClient.disconnect();
                return new ShowingIntegrations(mContext,mSVO);
            case WipeAccount: {
                // Wipe the lap
                boolean wipeSucceeded = mSVO.getBridgePairer().sendWipeCommand(mContext, mLapClient);
                if (!wipeSucceeded) {
                    // Failed to send the wipe command
                    return new Failed(mContext, mSVO, BridgeSetupSession.Error.OtherError, mLapClient);
                }
                // The wipe keeps the connection, and the open client is passed on to Elevated.
                return new Elevated(mContext, mSVO, mLapClient);
            }
            case SkipAssociateAccount:
                mLapClient.disconnect();
                return new ShowingIntegrations(mContext,mSVO);
            case CancelSetup:
                // End takes the client instead of it being disconnected here.
                return new End(mLapClient);
            default:
                // Operations that do not apply here are dropped, and the state stays current.
                return this;
        }
    }


    @Override
    public void interrupt() {
        // Disconnecting the LAP client is how this state frees a thread that stalls on it.
        mLapClient.disconnect();
    }

    @Override
    public boolean isEnd() {
        return false;
    }
}
