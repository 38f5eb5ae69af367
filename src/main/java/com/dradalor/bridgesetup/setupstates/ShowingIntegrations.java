/*
 * Decides whether the UI should show the integration notification before setup finishes, and then
 * whether the firmware workaround still has to run.
 */
package com.dradalor.bridgesetup.setupstates;

import android.content.Context;

import com.dradalor.bridgesetup.SetupOperationBundle;
import com.dradalor.bridgesetup.SetupStateUpdate;
import com.dradalor.bridgesetup.SetupStateValueObject;
import com.dradalor.sharedutils.CommonUtils;

import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;

// The state in bridge setup where the integration notification is shown
public class ShowingIntegrations implements IBridgeSetupState{

    private final Context mContext;
    private final SetupStateValueObject mSVO;

    ShowingIntegrations(Context context, SetupStateValueObject svo){
        mContext = context;
        mSVO = svo;
    }

    @Override
    public IBridgeSetupState next(LinkedBlockingQueue<SetupOperationBundle> stateMachinesOperationsQueue) {
        // The notification is shown only when CommonUtils.isNullOrEmpty does not flag the token
        // and MAC address. Otherwise the queue is not read and the state goes straight to the
        // choice below.
        if (!CommonUtils.isNullOrEmpty(mSVO.getToken(), mSVO.getMacAddress())) {
            // Emit ShowIntegrationNotification event to be consumed by the User Prompter.
            EventBus.getDefault().post(new SetupStateUpdate(SetupStateUpdate.StatusEnum.ShowIntegrationNotification));

            SetupOperationBundle bundle = StateHelper.getNextOpBundle(stateMachinesOperationsQueue);
            switch (bundle.getBridgeSetupOperation()) {
                case CancelSetup:
                    // Cancelling here hands no client to End, since none is held.
                    return new End();
                case DoneShowingIntegrationNotification:
                    // Continue onto the following case
                    break;
                default:
                    // Any other operation keeps this state, and the next call posts
                    // ShowIntegrationNotification again.
                    return this;
            }
        }
        // By default go to the Setup Complete state.
        if (mSVO.isFirmwareUpdateWorkaroundRequired() && !mSVO.isFirmwareUpdateWorkaroundApplied()) {
            return new FWTroubleshootApplyingNetworkSettings(mContext, mSVO);
        } else {
            return new SetupComplete(mSVO);
        }
    }

    @Override
    public void interrupt() {
        // Do nothing
    }

    @Override
    public boolean isEnd() {
        return false;
    }
}
