/*
 * Handles an error at the end of a setup run. next disconnects any clients handed over for cleanup
 * and posts an Error update carrying the stored error. It then returns to Idle with a copy of the
 * value object whose transient data is cleared.
 */
package com.dradalor.bridgesetup.setupstates;

import android.content.Context;

import com.dradalor.bridgesetup.BridgeSetupSession;
import com.dradalor.bridgesetup.SetupOperationBundle;
import com.dradalor.bridgesetup.SetupStateUpdate;
import com.dradalor.bridgesetup.SetupStateValueObject;
import com.dradalor.bridgesetup.client.NonblockingClient;

import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;

public class Failed implements IBridgeSetupState {
    private final SetupStateValueObject mSVO;
    private final Context mContext;
    private final BridgeSetupSession.Error mError;
    /**
     * Stays null when the three-argument constructor is used, so no client is disconnected. Null
     * entries passed to the varargs constructor are skipped.
     */
    private NonblockingClient[] mClientsToCleanUp = null;
    public Failed(Context context, SetupStateValueObject svo, BridgeSetupSession.Error error) {
        mContext = context;
        mSVO = svo;
        mError = error;
    }

    public Failed(Context context, SetupStateValueObject svo, BridgeSetupSession.Error error, NonblockingClient... clientsToCleanUp) {
        mContext = context;
        mSVO = svo;
        mError = error;
        mClientsToCleanUp = clientsToCleanUp;
    }

    @Override
    public IBridgeSetupState next(LinkedBlockingQueue<SetupOperationBundle> stateMachinesOperationsQueue) {

           if (mClientsToCleanUp != null) {
                for (NonblockingClient client : mClientsToCleanUp) {
                    if (client != null) {
                        client.disconnect();
                    }
                }
                // Dropping the array makes the cleanup run at most once for this instance, even if
                // next is called again.
                mClientsToCleanUp = null;
           }
        SetupStateValueObject clearedSvo = mSVO.copyAndClearTransientData();
        EventBus.getDefault().post(new SetupStateUpdate(SetupStateUpdate.StatusEnum.Error, mError));
        // Idle gets the cleared copy, so a new Connect starts from it rather than from mSVO.
        return new Idle(mContext,clearedSvo);
    }

    @Override
    public boolean isEnd() {
        return false;
    }

    public BridgeSetupSession.Error getError() {
        return mError;
    }

    @Override
    public void interrupt() {
        // Do nothing, there's nothing else for the SM to do.
    }
}
