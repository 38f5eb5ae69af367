/*
 * Checked exception that pairs its message with a ConnectivityErrorEnum, letting callers tell
 * which XML failure occurred.
 */
package com.dradalor.lutronconnect.communication.callable;

import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;

public class XmlDownloadAndParseException extends Exception {
  private ConnectivityErrorEnum mError;

  public XmlDownloadAndParseException(String message, ConnectivityErrorEnum error) {
    super(message);
    mError = error;
  }

  public ConnectivityErrorEnum getError() {
    return mError;
  }
}
