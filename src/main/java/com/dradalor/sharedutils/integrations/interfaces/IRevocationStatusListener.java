package com.dradalor.sharedutils.integrations.interfaces;

import com.dradalor.sharedutils.integrations.enums.IntegrationTypeEnum;

/**
 * Receives progress and the result of an IRevoker.revoke call.
 */
public interface IRevocationStatusListener {

  /**
   * Called when the revocation is complete.
   *
   * @param error The exception that occurred during revocation, or null if it succeeded
   */
  void onRevocationComplete(Exception error);

  /**
   * Called when we start waiting for additional confirmation during revocation.
   *
   * @param type The type of integration being revoked
   */
  void waitingForConfirmation(IntegrationTypeEnum type);
}
