/*
 * State with elevated LAP permissions. Each next() call announces this and acts on one queued
 * operation over the held LAP connection. Pair generates a key pair and a certificate signing
 * request, requests a certificate for the user role, and reads the bridge MAC address and root
 * certificate. It stores these as pairing output and moves to Paired. The two wipe operations stay
 * in this state on success so more operations can follow. Every failed step moves to Failed along
 * with the connection.
 */
package com.dradalor.bridgesetup.setupstates;

import android.content.Context;
import android.util.Pair;

import com.dradalor.bridgesetup.BridgeSetupSession;
import com.dradalor.bridgesetup.PairingOutput;
import com.dradalor.bridgesetup.SetupOperationBundle;
import com.dradalor.bridgesetup.SetupStateUpdate;
import com.dradalor.bridgesetup.SetupStateValueObject;
import com.dradalor.bridgesetup.client.NonblockingClient;
import com.dradalor.bridgesetup.helper.PairingHelper;
import com.dradalor.logginglib.LutLog;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.sharedutils.SecurityUtils;

import java.io.IOException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.spongycastle.operator.OperatorCreationException;

class Elevated implements IBridgeSetupState {

  private static final String TAG = Elevated.class.getSimpleName();

  private final SetupStateValueObject mSVO;
  private final NonblockingClient mLapClient;
  private final Context mContext;

  Elevated(Context context, SetupStateValueObject input, NonblockingClient client) {
    mSVO = input;
    mLapClient = client;
    mContext = context;
  }

  @Override
  public IBridgeSetupState next(LinkedBlockingQueue<SetupOperationBundle> opQueue) {
    IBridgeSetupState nextState;
    EventBus.getDefault().post(new SetupStateUpdate(SetupStateUpdate.StatusEnum.LAPElevatedPermissionsGranted));

    SetupOperationBundle opBundle= StateHelper.getNextOpBundle(opQueue);
    switch (opBundle.getBridgeSetupOperation()) {
      case Pair:
        KeyPair keyPair = null;
        try {
          keyPair = SecurityUtils.generateASK();
          String csrAsPem = PairingHelper.generateCSR(keyPair);
          // Either value missing means no certificate request can be sent.
          if (keyPair == null || csrAsPem == null) {
            nextState = new Failed(mContext, mSVO, BridgeSetupSession.Error.OtherError, mLapClient);
            break;
          }

          // Only certPair.second is used below, as the app's local certificate.
          Pair<String, String> certPair = mSVO.getBridgePairer().requestCert(mContext, csrAsPem, mLapClient, mSVO.getUserRole());
          if (certPair == null) {
            nextState = new Failed(mContext, mSVO, BridgeSetupSession.Error.OtherError, mLapClient);
            break;
          }

          // The value read as the serial number is the MAC address. It is written back to the
          // value object and replaces any MAC that ConnectingToLAP checked against.
          String serialNumber = mSVO.getBridgePairer().getMacAddress(mContext, mLapClient);
          if (CommonUtils.isNullOrEmpty(serialNumber)) {
            nextState = new Failed(mContext, mSVO, BridgeSetupSession.Error.OtherError, mLapClient);
            break;
          }

          String bridgeRootCACert = mSVO.getBridgePairer().fetchBridgeCert(mContext, mLapClient);
          mSVO.setMacAddress(serialNumber);

          // Bundles the bridge root certificate, the bridge-issued local certificate and the
          // generated key pair. FWTroubleshootComplete treats non-null pairing output as paired.
          PairingOutput pairingOutput = new PairingOutput();
          pairingOutput.setBridgeRootCert(bridgeRootCACert);
          pairingOutput.setAppLocalCert(certPair.second);
          pairingOutput.setAppSystemKeyPair(keyPair);
          mSVO.setPairingOutput(pairingOutput);

          nextState = new Paired(mContext, mSVO, mLapClient);
        } catch (NoSuchAlgorithmException | OperatorCreationException | IOException e) {
          LutLog.e(TAG, "error generating key", e);
          nextState = new Failed(mContext, mSVO, BridgeSetupSession.Error.OtherError, mLapClient);
        }

        break;
      case WipeAccount:
        boolean wipeSuccess = mSVO.getBridgePairer().sendWipeCommand(mContext, mLapClient);
        if (wipeSuccess) {
          EventBus.getDefault().post(new SetupStateUpdate(SetupStateUpdate.StatusEnum.WipedAccount));
          // The state stays the same, so another operation, such as Pair, can follow a wipe.
          nextState = this; // Stay here if you want to do more than one operation.
        } else {
          nextState = new Failed(mContext, mSVO, BridgeSetupSession.Error.OtherError, mLapClient);
        }
        break;
      case WipeOrganization:
        Object payload = opBundle.getOperationPayload();
        // A non-String payload, including null, throws instead of moving to Failed.
        if (!(payload instanceof String)) {
          throw new RuntimeException("Payload provided with WipeOrganization command was not a string");
        }

        String organizationName = (String) payload;
        boolean organizationWipeSuccess = mSVO.getBridgePairer().sendOrganizationWipeCommand(mContext, mLapClient, organizationName);
        if (organizationWipeSuccess) {
          EventBus.getDefault().post(new SetupStateUpdate(SetupStateUpdate.StatusEnum.WipedOrganization));
          nextState = this;
        } else {
          nextState = new Failed(mContext, mSVO, BridgeSetupSession.Error.OtherError, mLapClient);
        }
        break;
      case CancelSetup:
          // End receives the client so that it is disconnected on End's first next().
          nextState=new End(mLapClient);
          break;
      default:
        nextState = this;
    }

    return nextState;
  }

  @Override
  public void interrupt() {
    //no blocking calls in this state that are interruptible
  }

  @Override
  public boolean isEnd() {
    return false;
  }
}
