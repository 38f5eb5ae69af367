/*
 * First step of the LAP path. It opens a non-blocking LAP connection to the stored IP address and,
 * if a MAC address is stored, checks that the answering device has that MAC. On success the open
 * connection goes to ConnectedToLAP. A failed connect goes to the firmware workaround when it is
 * flagged as needed and not yet applied, and to Failed otherwise.
 */
package com.dradalor.bridgesetup.setupstates;

import android.content.Context;

import com.dradalor.bridgesetup.BridgeSetupSession;
import com.dradalor.bridgesetup.SetupOperationBundle;
import com.dradalor.bridgesetup.SetupStateValueObject;
import com.dradalor.bridgesetup.client.NonblockingClient;
import com.dradalor.logginglib.LutLog;
import com.dradalor.sharedutils.CommonUtils;

import java.util.concurrent.LinkedBlockingQueue;

public class ConnectingToLAP implements IBridgeSetupState {

  private static final String TAG = ConnectingToLAP.class.getSimpleName();

  private final SetupStateValueObject mSVO;
  private final Context mContext;

  ConnectingToLAP(Context context, SetupStateValueObject svo) {
    mSVO = svo;
    mContext = context;
  }

  @Override
  public IBridgeSetupState next(LinkedBlockingQueue<SetupOperationBundle> opQueue) {
    NonblockingClient lapClient;

    try {
      lapClient = mSVO.getBridgePairer().createNonBlockingLapConnection(mSVO.getIpAddress());
    } catch (Exception e) {
      // Example: if the workaround is required and not applied, the state is
      // FWTroubleshootApplyingNetworkSettings, which sets the applied flag on success. A second
      // connect failure after that lands in Failed instead of looping.
      if (mSVO.isFirmwareUpdateWorkaroundRequired() && !mSVO.isFirmwareUpdateWorkaroundApplied()) {
        return new FWTroubleshootApplyingNetworkSettings(mContext, mSVO);
      } else {
        LutLog.e(TAG, "error creating lap connection when workaround not required or workaround already applied", e);
        return new Failed(mContext, mSVO, BridgeSetupSession.Error.OtherError);
      }
    }

    String targetMAC = mSVO.getMacAddress();
    // With no stored MAC the check is skipped and any device at the address is accepted.
    if (!CommonUtils.isNullOrEmpty(targetMAC)) {
      String currentMAC = mSVO.getBridgePairer()
          .getMacAddress(mContext, lapClient);

      // A null MAC read from the device also fails this comparison.
      if (!targetMAC.equals(currentMAC)) {
        LutLog.e(TAG, "Wrong device in network with same IP address, MAC=" + currentMAC);
        // Disconnects here because this Failed is not given the client.
        lapClient.disconnect();
        return new Failed(mContext, mSVO, BridgeSetupSession.Error.OtherError);
      }
    } else {
      LutLog.d(TAG, "There is no MAC address set in Setup value");
    }

    IBridgeSetupState retValue = new ConnectedToLAP(mContext, mSVO, lapClient);

    return retValue;
  }

  /**
   * Nothing is held between calls; the connection only exists inside next() until it is handed on.
   */
  @Override
  public void interrupt() {
    //no interruptible work to do in this state
  }

  @Override
  public boolean isEnd() {
    return false;
  }


}
