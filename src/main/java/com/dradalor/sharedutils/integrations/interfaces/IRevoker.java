/*
 * Revoke reports through the given status listener; cancel is a separate call.
 */
package com.dradalor.sharedutils.integrations.interfaces;

public interface IRevoker {

  void revoke(IRevocationStatusListener listener);

  void cancel();
}
