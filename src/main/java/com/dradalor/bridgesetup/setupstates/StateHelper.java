/*
 * Takes the next UI operation for the states, blocking until one arrives.
 */
package com.dradalor.bridgesetup.setupstates;

import com.dradalor.bridgesetup.BridgeSetupOperation;
import com.dradalor.bridgesetup.SetupOperationBundle;

import java.util.concurrent.LinkedBlockingQueue;

class StateHelper {
    static SetupOperationBundle getNextOpBundle(LinkedBlockingQueue<SetupOperationBundle> stateMachinesOperationsQueue) {
        SetupOperationBundle bundle;
        try {
            bundle = stateMachinesOperationsQueue.take();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // An interrupted wait is treated as CancelSetup with the interrupt flag restored, so
            // the calling state ends setup.
            bundle = new SetupOperationBundle(BridgeSetupOperation.CancelSetup);
        }
        return bundle;
    }
}
