/*
 * Declares a login step that is given the received bytes, a writer for replies, receiver listeners
 * and an array to fill with edit permissions, and returns a success flag.
 */
package com.dradalor.lutronconnect.communication.strategy;

import com.dradalor.lutronconnect.common.EditPermissionType;
import com.dradalor.lutronconnect.listener.TelnetDataReceiver;

import java.io.PrintWriter;
import java.util.List;

public interface LoginStrategy {
    boolean login(EditPermissionType[] editPermissionType, String userName, String password,
                  byte[] commandBuffer,
                  PrintWriter outBuffer,
                  List<TelnetDataReceiver> dataReceiverList);
}
