/*
 * Setup state entered once a LAP connection is open. Each next() call announces the connection and
 * takes one queued operation. It then waits for elevation, ends setup, or stays in this state. The
 * client passed in stays open and is handed to Elevated, Failed or End.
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

public class ConnectedToLAP implements IBridgeSetupState {

  private static final String TAG = ConnectedToLAP.class.getSimpleName();

  /**
   * Passed to waitForElevationFromBridge as the elevation timeout.
   */
  private static final int LAP_WAIT_FOR_ELEVATED_PRIVILEGES_TIME_OUT = 300_000;
  private final NonblockingClient mLapClient;
  private final SetupStateValueObject mSVO;
  private final Context mContext;

  ConnectedToLAP(Context context, SetupStateValueObject input, NonblockingClient client) {
    mSVO = input;
    mLapClient = client;
    mContext = context;
  }

  @Override
  public IBridgeSetupState next(LinkedBlockingQueue<SetupOperationBundle> opQueue) {
    IBridgeSetupState nextState;
    // Posted on every call, including calls that return this state, so repeated calls post
    // repeated updates.
    EventBus.getDefault().post(new SetupStateUpdate(SetupStateUpdate.StatusEnum.LAPConnectionEstablished));

    SetupOperationBundle opBundle= StateHelper.getNextOpBundle(opQueue);
    switch (opBundle.getBridgeSetupOperation()) {
      case Elevate:
        // A false result is treated as a timeout, and the connection goes to Failed.
        boolean elevationSucceeded = mSVO.getBridgePairer().waitForElevationFromBridge(mLapClient, LAP_WAIT_FOR_ELEVATED_PRIVILEGES_TIME_OUT);
        if (elevationSucceeded) {
          nextState = new Elevated(mContext, mSVO, mLapClient);
        } else {
          LutLog.e(TAG, "timed out getting elevated lap permission");
          nextState = new Failed(mContext, mSVO, BridgeSetupSession.Error.OtherError, mLapClient);
        }
        break;
      case CancelSetup:
        // End receives the client so that it is disconnected on End's first next().
        nextState=new End(mLapClient);
        break;
      // Other operations leave the state unchanged, so a later call reads the next queued
      // operation.
      default:
        nextState = this;
    }

    return nextState;
  }

  @Override
  public void interrupt() {
    // Closes the connection this state holds, which a transition would otherwise pass on to
    // Elevated, Failed or End.
    mLapClient.disconnect();
  }

  @Override
  public boolean isEnd() {
    return false;
  }
}
