/*
 * Announces that troubleshooting has finished and chooses where setup resumes. If a bridge pairer
 * exists but there is no pairing output yet, setup returns to ConnectingToLAP to pair. Otherwise
 * it moves to SetupComplete.
 */
package com.dradalor.bridgesetup.setupstates;

import android.content.Context;

import com.dradalor.bridgesetup.SetupOperationBundle;
import com.dradalor.bridgesetup.SetupStateUpdate;
import com.dradalor.bridgesetup.SetupStateValueObject;

import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;

public class FWTroubleshootComplete implements IBridgeSetupState {

  private final SetupStateValueObject mSVO;
  private final Context mContext;

  FWTroubleshootComplete(Context context, SetupStateValueObject input) {
    mContext = context;
    mSVO = input;
  }

  @Override
  public IBridgeSetupState next(LinkedBlockingQueue<SetupOperationBundle> opQueue) {

    EventBus.getDefault().post(new SetupStateUpdate(SetupStateUpdate.StatusEnum.UpdateTroubleshootingComplete));

    if (mSVO.getBridgePairer() != null && mSVO.getPairingOutput() == null) {
      return new ConnectingToLAP(mContext, mSVO);
    } else {
      return new SetupComplete(mSVO);
    }
  }

  /**
   * Nothing blocks in this state, so there is nothing to interrupt.
   */
  @Override
  public void interrupt() {

  }

  @Override
  public boolean isEnd() {
    return false;
  }


}
