/*
 * Waits for the UI to ask for a connection, then uses the shared value object to pick where setup
 * starts.
 */
package com.dradalor.bridgesetup.setupstates;

import android.content.Context;

import com.dradalor.bridgesetup.BridgeSetupSession;
import com.dradalor.bridgesetup.SetupOperationBundle;
import com.dradalor.bridgesetup.SetupStateValueObject;

import java.util.concurrent.LinkedBlockingQueue;

public class Idle implements IBridgeSetupState {
    private final SetupStateValueObject mSVO;
    private final Context mContext;

    public Idle(Context context, SetupStateValueObject svo) {
        mSVO = svo;
        mContext = context;
    }

    @Override
    public IBridgeSetupState next(LinkedBlockingQueue<SetupOperationBundle> stateMachinesOperationsQueue) {
        SetupOperationBundle bundle = StateHelper.getNextOpBundle(stateMachinesOperationsQueue);
        switch (bundle.getBridgeSetupOperation()) {
            // With a bridge pairer, setup connects to the LAP. Without one it goes to Failed,
            // unless the firmware workaround is required and not yet applied; in that case
            // troubleshooting begins with FWTroubleshootApplyingNetworkSettings.
            case Connect:
                if (mSVO.getBridgePairer() != null) {
                    return new ConnectingToLAP(mContext, mSVO);
                } else if (!mSVO.isFirmwareUpdateWorkaroundRequired() || mSVO.isFirmwareUpdateWorkaroundApplied()) {
                    return new Failed(mContext, mSVO, BridgeSetupSession.Error.OtherError);
                } else {
                    return new FWTroubleshootApplyingNetworkSettings(mContext, mSVO);
                }
            case CancelSetup:
                // No client is open in this state, so End gets none.
                return new End();
            // Any other operation is consumed and dropped; Idle stays current and waits for the
            // next one.
            default:
                break;
        }
        return this;
    }

    @Override
    public void interrupt() {
        // Do nothing, there's nothing else for the SM to do.
    }

    @Override
    public boolean isEnd() {
        return false;
    }
}
