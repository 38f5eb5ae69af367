/*
 * Waits for the user to power cycle the bridge during firmware troubleshooting. Each call to next
 * posts PowerCycleRequired and blocks on the operations queue. On WaitingForPowercycle it pings
 * the server through the firmware troubleshooter every 20 seconds until the ping returns no
 * hostname, then moves on to FWTroubleshootWaitingForNoUpdate. interrupt sets a flag and
 * disconnects the client, and the polling loop checks that flag after each ping before leaving
 * through Failed.
 */
package com.dradalor.bridgesetup.setupstates;

import android.content.Context;

import com.dradalor.bridgesetup.BridgeSetupSession;
import com.dradalor.bridgesetup.SetupOperationBundle;
import com.dradalor.bridgesetup.SetupStateUpdate;
import com.dradalor.bridgesetup.SetupStateValueObject;
import com.dradalor.bridgesetup.client.NonblockingClient;
import com.dradalor.logginglib.LutLog;

import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;

public class FWTroubleshootWaitingForPowercycle implements IBridgeSetupState {
    private static String LOGGER_TAG = FWTroubleshootWaitingForPowercycle.class.getSimpleName();
    /**
     * Pause between pings is 20 * 1000 = 20000 ms, so a bridge that keeps answering is checked
     * again every 20 seconds.
     */
    private static final int CHECK_INTERVAL_MILLIS = 20 * 1000;

    private final SetupStateValueObject mSVO;
    private final Context mContext;

    FWTroubleshootWaitingForPowercycle(Context context, SetupStateValueObject svo, NonblockingClient leapClient) {
        mContext = context;
        mSVO = svo;
        mLeapClient = leapClient;
    }

    private boolean mInterrupted = false;
    private final NonblockingClient mLeapClient;

    @Override
    public IBridgeSetupState next(LinkedBlockingQueue<SetupOperationBundle> stateMachinesOperationsQueue) {
        // Prompt the user to power cycle.
        EventBus.getDefault().post(new SetupStateUpdate(SetupStateUpdate.StatusEnum.PowerCycleRequired));
        SetupOperationBundle bundle = StateHelper.getNextOpBundle(stateMachinesOperationsQueue);
        switch (bundle.getBridgeSetupOperation()) {
            // The loop never breaks, so this case cannot fall through to CancelSetup; it ends only
            // through one of its returns.
            case WaitingForPowercycle:
                // Poll the server until the ping no longer returns a hostname.
                while (true) {
                    boolean interruptedWhilePinging = false;
                    String hostname = mSVO.getFirmwareTroubleshooter().pingServer(mLeapClient);

                    if (mInterrupted) {
                        interruptedWhilePinging = true;
                    } else if (hostname == null) {
                        mLeapClient.disconnect();
                        return new FWTroubleshootWaitingForNoUpdate(mContext, mSVO);
                    } else {
                        try {
                            Thread.sleep(CHECK_INTERVAL_MILLIS);
                        } catch (InterruptedException e) {
                            // Restore the interrupt flag so the check below sees it and leaves
                            // through Failed instead of pinging again.
                            Thread.currentThread().interrupt();
                            LutLog.e(LOGGER_TAG, "Got error waiting on power cycle.", e);
                        }
                    }
                    if (interruptedWhilePinging || Thread.currentThread().isInterrupted()) {
                        return new Failed(mContext, mSVO, BridgeSetupSession.Error.OtherError, mLeapClient);
                    }
                }
            case CancelSetup:
                return new End(mLeapClient);
            default:
                break;
        }
        return this;
    }

    @Override
    public void interrupt() {
        mInterrupted = true;
        mLeapClient.disconnect();
    }

    @Override
    public boolean isEnd() {
        return false;
    }
}
