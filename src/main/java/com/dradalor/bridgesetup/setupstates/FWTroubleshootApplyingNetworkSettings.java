/*
 * Applies the firmware workaround over a LEAP connection. It pings the server and stops early if
 * the reply shows no workaround is needed. Otherwise it reads the Ethernet interface, backs up its
 * IPv4 settings and applies replacement settings. On success it records that the workaround is
 * applied and whether the network is expected to interfere. It then hands the still-open client to
 * FWTroubleshootWaitingForPowercycle; any failing step moves to Failed.
 */
package com.dradalor.bridgesetup.setupstates;

import android.content.Context;

import com.dradalor.bridgesetup.BridgeSetupSession;
import com.dradalor.bridgesetup.SetupOperationBundle;
import com.dradalor.bridgesetup.SetupStateValueObject;
import com.dradalor.bridgesetup.SvoToCredentialProviderAdapter;
import com.dradalor.bridgesetup.client.NonblockingClient;
import com.dradalor.leaplib.leapmodel.LeapNetworkInterfaceModel;
import com.dradalor.logginglib.LutLog;

import java.util.concurrent.LinkedBlockingQueue;

public class FWTroubleshootApplyingNetworkSettings implements IBridgeSetupState {

  private static final String LOGGER_TAG = FWTroubleshootApplyingNetworkSettings.class.getSimpleName();
  private final Context mContext;
  private final SetupStateValueObject mSVO;
  /**
   * Not final because next() assigns it, which lets interrupt() disconnect a connection opened by
   * a running next().
   */
  private NonblockingClient mLeapClient;

  FWTroubleshootApplyingNetworkSettings(Context context, SetupStateValueObject input) {
    mContext = context;
    mSVO = input;
  }

  @Override
  public IBridgeSetupState next(LinkedBlockingQueue<SetupOperationBundle> opQueue) {

    //We may not have a bridge paired yet, so trust may not exist
    if (mSVO.getPairingOutput() != null) {
      mSVO.getFirmwareTroubleshooter().setTrustProvider(new SvoToCredentialProviderAdapter(mSVO));
    }

    try {
      mLeapClient = mSVO.getFirmwareTroubleshooter().createNonBlockingLeapConnection(mSVO.getIpAddress());
    } catch (Exception e) {
      LutLog.e(LOGGER_TAG, "Error creating LEAP Connection to apply workaround", e);
      // No client exists yet, so Failed is given none.
      return new Failed(mContext, mSVO, BridgeSetupSession.Error.OtherError);
    }

    String pingResponse = mSVO.getFirmwareTroubleshooter().pingServer(mLeapClient);
    if (pingResponse == null) {
      return new Failed(mContext, mSVO, BridgeSetupSession.Error.OtherError, mLeapClient);
    }

    // The ping reply decides whether the workaround applies; if it does not, the connection is
    // closed and troubleshooting completes.
    if (!mSVO.getFirmwareTroubleshooter().isWorkaroundRequired(pingResponse)) {
      mLeapClient.disconnect();
      return new FWTroubleshootComplete(mContext, mSVO);
    }

    // Reuses an interface stored by an earlier pass, so a repeat attempt skips the fetch.
    if (mSVO.getEthernetNetworkInterface() == null) {
      LeapNetworkInterfaceModel networkInterfaceModel = mSVO.getFirmwareTroubleshooter().fetchLEAPEthernetInterfaceModel(mLeapClient);
      if (networkInterfaceModel == null) {
        return new Failed(mContext, mSVO, BridgeSetupSession.Error.OtherError, mLeapClient);
      }

      mSVO.setEthernetNetworkInterface(networkInterfaceModel);
    }

    // The backup must succeed before any setting changes; if it fails, nothing is applied.
    boolean backupSuccess =
        mSVO.getFirmwareTroubleshooter().backupNetworkSettings(mLeapClient, mSVO.getEthernetNetworkInterface().getIPv4Properties());

    if (!backupSuccess) {
      return new Failed(mContext, mSVO, BridgeSetupSession.Error.OtherError, mLeapClient);
    }

    boolean applySuccess =
        mSVO.getFirmwareTroubleshooter().applyWorkaroundNetworkSettings(mLeapClient, mSVO.getEthernetNetworkInterface().getHref(),
            mSVO.getEthernetNetworkInterface().getIPv4Properties());

    if (!applySuccess) {
      return new Failed(mContext, mSVO, BridgeSetupSession.Error.OtherError, mLeapClient);
    }

    // The waiting state later reads this flag to choose which error to report.
    mSVO.setExpectNetworkToInterfere(mSVO.getFirmwareTroubleshooter().isNetworkInterferingWithWorkaround());
    // This flag stops ConnectingToLAP from routing another connect failure back to this state.
    mSVO.setFirmwareUpdateWorkaroundApplied(true);
    return new FWTroubleshootWaitingForPowercycle(mContext, mSVO, mLeapClient);
  }

  @Override
  public void interrupt() {
    // Copied to a local so the null check and the disconnect use the same reference.
    NonblockingClient client = mLeapClient;
    if (client != null) {
      client.disconnect();
    }
  }

  @Override
  public boolean isEnd() {
    return false;
  }
}
