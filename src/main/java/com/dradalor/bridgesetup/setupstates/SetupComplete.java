/*
 * Reports a finished setup. next copies the IP address, MAC address, pairing output and device
 * class from the value object into a BridgeSetupOutput. It posts that output with a SetupComplete
 * update and moves to End without reading the operations queue.
 */
package com.dradalor.bridgesetup.setupstates;

import com.dradalor.bridgesetup.BridgeSetupOutput;
import com.dradalor.bridgesetup.SetupOperationBundle;
import com.dradalor.bridgesetup.SetupStateUpdate;
import com.dradalor.bridgesetup.SetupStateValueObject;

import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;

public class SetupComplete implements IBridgeSetupState {
    private final SetupStateValueObject mSVO;

    SetupComplete(SetupStateValueObject svo) {
        mSVO = svo;
    }

    @Override
    public IBridgeSetupState next(LinkedBlockingQueue<SetupOperationBundle> stateMachinesOperationsQueue) {
        BridgeSetupOutput setupOutput = new BridgeSetupOutput();
        setupOutput.setIPAddress(mSVO.getIpAddress());
        setupOutput.setMacAddress(mSVO.getMacAddress());
        setupOutput.setPairingOutput(mSVO.getPairingOutput());
        setupOutput.setDeviceClass(mSVO.getDeviceClass());
        EventBus.getDefault().post(new SetupStateUpdate(SetupStateUpdate.StatusEnum.SetupComplete, setupOutput));
        // No client is open here, so End is built without one, and this state lasts a single call.
        return new End();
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
