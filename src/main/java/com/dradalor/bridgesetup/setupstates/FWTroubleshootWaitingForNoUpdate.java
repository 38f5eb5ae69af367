/*
 * Waits for discovery to report that the target bridge has no firmware update pending. The wait's
 * start time is stored in the value object, so re-entering this state continues the same window. A
 * WaitingForUpdate operation runs a device finder limited to the remaining time. Its listener
 * records the bridge's current IP address and runs a time spammer while an update is checked or
 * installed. The listener then completes a future that next() blocks on, and interrupt() can fail
 * that future from another thread to release next().
 */
package com.dradalor.bridgesetup.setupstates;

import android.content.Context;

import com.google.common.util.concurrent.SettableFuture;
import com.dradalor.bridgesetup.BridgeSetupSession;
import com.dradalor.bridgesetup.SetupOperationBundle;
import com.dradalor.bridgesetup.SetupStateUpdate;
import com.dradalor.bridgesetup.SetupStateValueObject;
import com.dradalor.bridgesetup.timespam.WorkaroundTimeSpammer;
import com.dradalor.logginglib.LutLog;
import com.dradalor.networkclient.discoveryhelper.DeviceFinderStatusListener;
import com.dradalor.networkclient.discoveryhelper.DiscoveryInfo;
import com.dradalor.networkclient.discoveryhelper.DiscoverySummaryEnum;
import com.dradalor.networkclient.discoveryhelper.FirmwareStatusEnum;
import com.dradalor.networkclient.discoveryhelper.bridgefinder.DeviceFinderFactory;
import com.dradalor.networkclient.discoveryhelper.bridgefinder.IDeviceFinder;
import com.dradalor.sharedutils.CommonUtils;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;

public class FWTroubleshootWaitingForNoUpdate implements IBridgeSetupState {

  private static final String LOGGER_TAG = FWTroubleshootWaitingForNoUpdate.class.getSimpleName();
  /**
   * 1_200_000 ms is 20 minutes, measured from the stored start time rather than from each call.
   */
  private static final int MAX_TIME_TO_WAIT_FOR_NO_UPDATE_MILLIS = 1_200_000;
  private final Context mContext;
  private final SetupStateValueObject mSVO;

  /**
   * Volatile because interrupt() reads it while next() may be blocked on it. Each next() call
   * replaces it with a new future.
   */
  private volatile SettableFuture<Boolean> mResult = null;

  public FWTroubleshootWaitingForNoUpdate(Context context, SetupStateValueObject input) {
    mContext = context;
    mSVO = input;
  }

  @Override
  public IBridgeSetupState next(LinkedBlockingQueue<SetupOperationBundle> opQueue) {
    IBridgeSetupState nextState;

    mResult = SettableFuture.create();

    long currentTimeMillis = System.currentTimeMillis();

    // Zero means no wait has started; later calls keep the first start time.
    if (mSVO.getWaitForNoUpdateStartTime() == 0) {
      mSVO.setWaitForNoUpdateStartTime(currentTimeMillis);
    }

    // Example: a start time of 1,000,000 and a current time of 1,500,000 give 1,000,000 +
    // 1,200,000 − 1,500,000 = 700,000 ms left. After 20 minutes the result is zero or negative.
    long remainingForNoUpdate = (mSVO.getWaitForNoUpdateStartTime() + MAX_TIME_TO_WAIT_FOR_NO_UPDATE_MILLIS) - currentTimeMillis;

    EventBus.getDefault().post(new SetupStateUpdate(SetupStateUpdate.StatusEnum.WaitForUpdateRequired, remainingForNoUpdate));

    SetupOperationBundle opBundle = StateHelper.getNextOpBundle(opQueue);

    switch (opBundle.getBridgeSetupOperation()) {
      case WaitingForUpdate: {
        // While time remains, the finder is limited to it. Once the window has expired, the
        // factory overload without a time is used instead of passing zero or a negative value.
        IDeviceFinder<DiscoveryInfo> deviceFinder = remainingForNoUpdate > 0 ?
            DeviceFinderFactory.makeFinder(mContext, remainingForNoUpdate, mSVO.getBridgeFinderTypes())
            : DeviceFinderFactory.makeFinder(mContext, mSVO.getBridgeFinderTypes());

        deviceFinder.setOnDiscoveryStatusListener(new DeviceFinderStatusListener<DiscoveryInfo>() {

          // One spammer per listener, so both callbacks start and stop the same instance.
          final WorkaroundTimeSpammer timeSpammer = new WorkaroundTimeSpammer(mSVO.getFirmwareTroubleshooter());

          @Override
          public void onDiscovery(String s, DiscoveryInfo info) {
            // A discovery without an IP address ends the wait as a failure.
            if (CommonUtils.isNullOrEmpty(info.getIpAddress())) {
              mResult.set(false);
            } else {
              // Updated on each discovery, so later states that read the IP address from the value
              // object reach the bridge at its current address.
              mSVO.setIpAddress(info.getIpAddress());

              // The spammer runs only while the bridge reports CheckingUpdate or Installing; any
              // other status stops it.
              if (info.getFirmwareStatus() == FirmwareStatusEnum.CheckingUpdate || info.getFirmwareStatus() == FirmwareStatusEnum.Installing) {
                LutLog.i(LOGGER_TAG, "Device reported CheckingUpdate. MAC:" + s);
                timeSpammer.start(info.getIpAddress());
              } else {
                timeSpammer.stop();
              }

              // SettableFuture keeps the first value set, so a later false from
              // onDiscoveryConcluded cannot replace this true.
              if (info.getFirmwareStatus() == FirmwareStatusEnum.NoUpdate) {
                LutLog.i(LOGGER_TAG, "Device reported NoUpdate. MAC:" + s);
                mResult.set(true);
              }
            }
          }

          @Override
          public void onDiscoveryConcluded(DiscoverySummaryEnum discoverySummaryEnum,
              Map<String, DiscoveryInfo> map) {

            // Stops the spammer however discovery ends.
            timeSpammer.stop();

            switch (discoverySummaryEnum) {
              case NoDevicesFound:
                // Makes mResult.get() throw ExecutionException, which next() turns into a failure
                // state.
                mResult.setException(new Exception("Failed to discovery device with mac " + mSVO.getMacAddress() + " with firmware status: NoUpdate."));
                break;
              default:
                // Completes the wait if onDiscovery has not already set a result.
                mResult.set(false);
                break;
            }
          }
        });

        DiscoveryInfo targetPeripheral = new DiscoveryInfo();
        // The finder is given only the stored MAC to look for.
        targetPeripheral.setMacAddress(mSVO.getMacAddress());

        try {
          deviceFinder.startDiscovery(targetPeripheral);
          // Blocks until a listener callback or interrupt() completes the future.
          boolean didSucceed = mResult.get();
          if (didSucceed) {
            nextState = new FWTroubleshootComplete(mContext, mSVO);
          } else {
            nextState = makeFailureState();
          }
        } catch (InterruptedException | ExecutionException e) {
          // Restores the thread's interrupt flag only for an InterruptedException. An
          // ExecutionException also reaches this block, for example after NoDevicesFound.
          if (e instanceof InterruptedException) {
            Thread.currentThread().interrupt();
          }
          nextState = makeFailureState();
        } finally {
          // Stops discovery on every exit path, including failure and interruption.
          deviceFinder.stopDiscovery();
        }

        break;
      }
      case CancelSetup:
        // This state holds no client, so End is given none.
        nextState = new End();
        break;

      default:
        // Other operations leave the state unchanged; the stored start time keeps the window
        // running across calls.
        nextState = this;
    }

    return nextState;
  }

  @Override
  public void interrupt() {
    // Unblocks mResult.get(). Does nothing if next() has not created mResult yet.
    SettableFuture<Boolean> result = mResult;
    if (result != null) {
      // get() then throws ExecutionException wrapping this exception, so next() takes the
      // ExecutionException path to a failure state.
      result.setException(new InterruptedException(LOGGER_TAG + " was interrupted."));
    }
  }

  private IBridgeSetupState makeFailureState() {
    // The flag was set when the workaround was applied, so the reported error can name network
    // interference.
    if (mSVO.getExpectNetworkToInterfere()) {
      return new Failed(mContext, mSVO, BridgeSetupSession.Error.NetworkInterferingWithWorkaround);
    } else {
      return new Failed(mContext, mSVO, BridgeSetupSession.Error.OtherError);
    }
  }

  @Override
  public boolean isEnd() {
    return false;
  }
}
