/*
 * Terminal setup state. It disconnects the clients given to it on its first next() call and then
 * keeps returning itself.
 */
package com.dradalor.bridgesetup.setupstates;

import com.dradalor.bridgesetup.SetupOperationBundle;
import com.dradalor.bridgesetup.client.NonblockingClient;

import java.util.concurrent.LinkedBlockingQueue;

public class End implements IBridgeSetupState {
  private NonblockingClient[] mClientsToCleanUp;

  /**
   * Accepts zero clients, as in new End(); null entries are skipped when disconnecting.
   */
  public End(NonblockingClient...clientsToCleanUp){
    mClientsToCleanUp=clientsToCleanUp;
  }

  @Override
  public IBridgeSetupState next(LinkedBlockingQueue<SetupOperationBundle> opQueue) {
    if (mClientsToCleanUp != null) {
      for (NonblockingClient client : mClientsToCleanUp) {
        if (client != null) {
          client.disconnect();
        }
      }

      // Clearing the array makes later calls do nothing, so each client is disconnected at most
      // once.
      mClientsToCleanUp = null;
    }
    return this;
  }

  @Override
  public void interrupt() {
    //no interruptible work to do in this state
  }

  @Override
  public boolean isEnd() {
    return true;
  }
}
