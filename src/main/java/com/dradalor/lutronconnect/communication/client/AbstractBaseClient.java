package com.dradalor.lutronconnect.communication.client;

import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;
import com.dradalor.lutronconnect.communication.criteria.ICriteria;
import com.dradalor.lutronconnect.communication.strategy.ConnectLoginStrategy;
import com.dradalor.lutronconnect.listener.TelnetDataReceiver;

import java.io.IOException;
import java.io.InterruptedIOException;

import org.json.JSONObject;

/**
 * Holds the login credentials and the last connectivity error, which starts as NO_CONNECTION until
 * a login sets it.
 */
public abstract class AbstractBaseClient {
  private static final String USER_NAME = "example_user";
  private static final String PASSWORD = "";
  static final ConnectivityErrorEnum DEFAULT_CONNECTIVITY_ERROR = ConnectivityErrorEnum.NO_CONNECTION;

  ICriteria<String> mCriteriaResponse;
  private ConnectivityErrorEnum mConnectivityError = DEFAULT_CONNECTIVITY_ERROR;

  /**
   * Returns false without sending when not connected; the JSON goes out as one text command.
   */
  public synchronized boolean sendJson(JSONObject aCmnd) throws IOException {
    return isConnected() && sendCommand(aCmnd.toString());
  }

  /**
   * With a null filter, readResponse passes every line through.
   */
  public void setResponseFilter(final ICriteria<String> aCriteriaResponse) {
    mCriteriaResponse = aCriteriaResponse;
  }

  /**
   * login into system using credentials
   *
   * @throws IOException
   */
  void loginToProcessor(ConnectLoginStrategy loginSteps) throws IOException
  {
    // The strategy's result replaces the stored error, so one login overwrites any earlier state.
    setConnectivityError(loginSteps.loginToProcessor(this, USER_NAME, PASSWORD));
  }

  /**
   * onConnectResponse check connectivity error and disconnect from socket. After disconnect throws error.
   *
   * @throws InterruptedIOException
   */
  void onConnectResponse() throws InterruptedIOException {
    // Any value other than NONE, including the initial NO_CONNECTION, closes the connection before
    // the exception is thrown.
    if (mConnectivityError != ConnectivityErrorEnum.NONE) {
      disconnect();

      throw new InterruptedIOException("Could not login, " + "Due to - " + mConnectivityError);
    }
  }

  public abstract void initConnection(String deviceIP) throws Exception;

  public abstract boolean isConnected();

  public abstract void loginToSystem() throws IOException;

  public abstract void addTelnetDataReceiver(TelnetDataReceiver telnetDataReceiver);

  public abstract void removeTelnetDataReceiver(TelnetDataReceiver telnetDataReceiver);

  public abstract boolean sendCommand(String message) throws IOException;

  public abstract String readResponse() throws IOException;

  public abstract void disconnect();

  /**
   * Sets the error state. This is primarily for use in handling responses.
   * There is no checking on if we are connecting/loggingin/etc when setting this variable so use with CAUTION!
   *
   * @param connectivityError {@code ConnectivityErrorEnum} is the value for the enum of the error encountered.
   */
  public void setConnectivityError(final ConnectivityErrorEnum connectivityError) {
    this.mConnectivityError = connectivityError;
  }

  /**
   * Returns the current connectivity error.
   *
   * @return {@code ConnectivityErrorEnum} is the error that occurred.
   */
  public ConnectivityErrorEnum getConnectivityError() {
    return mConnectivityError;
  }
}
