/*
 * Adds a second, independent LEAP channel to the base client, which subclasses must connect,
 * check, write, read and close separately.
 */
package com.dradalor.lutronconnect.communication.client;

import java.io.IOException;

public abstract class BaseDualConnectionClient extends AbstractBaseClient {

  public abstract void initLeapConnection(String deviceIP) throws Exception;

  public abstract boolean isLeapConnected();

  public abstract boolean sendLeapCommand(String message) throws IOException;

  public abstract void disconnectLeap();

  public abstract String readLeapResponse() throws IOException;

}
