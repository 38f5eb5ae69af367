package com.dradalor.bridgesetup.setupstates;

import com.dradalor.bridgesetup.SetupOperationBundle;

import java.util.concurrent.LinkedBlockingQueue;

// An interface that all Bridge Setup states implement.
public interface IBridgeSetupState {
    /**
     * Performs the logic for the current state of setup.
     * @param stateMachinesOperationsQueue A queue of operations sent to the state machine from the UI.
     *                                     Used to notify the Setup State Machine user input.
     * @return The next setup state.
     */
    IBridgeSetupState next(LinkedBlockingQueue<SetupOperationBundle> stateMachinesOperationsQueue);

    /**
     * A method that is called when a thread in the state machine could stall a long time.
     * Give the state a chance to recover the thread in a friendly way.
     */
    void interrupt();

    /**
     * True only for the state that ends the state machine; every state shown here returns false.
     */
    boolean isEnd();
}
