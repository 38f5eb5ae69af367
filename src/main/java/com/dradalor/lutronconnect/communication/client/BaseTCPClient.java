/*
 * Implements the base client over one line-oriented socket. initConnection opens a TCP connection
 * with a configured connect timeout, and init wraps the socket in an auto-flushing writer and a
 * buffered reader. sendCommand writes one line per message. readResponse reads one line and passes
 * it through the optional response filter. disconnect closes the socket and both streams. mLock
 * guards the socket and stream fields, so sends and disconnects do not interleave. Login goes
 * through ConnectLoginStrategy and throws unless the resulting connectivity error is NONE.
 */
package com.dradalor.lutronconnect.communication.client;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.communication.strategy.ConnectLoginStrategy;
import com.dradalor.lutronconnect.listener.TelnetDataReceiver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseTCPClient extends AbstractBaseClient {

  private static final String LOGGER_TAG = "BaseTCPClient";
  /**
   * A socket read timeout of zero means reads block indefinitely.
   */
  private static final int NO_TIMEOUT = 0;

  private final ConnectLoginStrategy mLogin = new ConnectLoginStrategy();
  /**
   * Copy-on-write, so add and remove need no external lock and any iteration sees a stable
   * snapshot.
   */
  private final CopyOnWriteArrayList<TelnetDataReceiver> mListeners = new CopyOnWriteArrayList<>();
  private PrintWriter mOutBuffer = null;
  private BufferedReader mInBuffer = null;
  private Socket mKeypadSocket;
  /**
   * Guards mKeypadSocket, mOutBuffer and mInBuffer in sendCommand, the reader lookup in
   * readResponse, and disconnect.
   */
  private final Object mLock = new Object();

  /**
   * This calls with connect with port number
   */
  public void initConnection(String ip, int telnetPort) throws IOException, CertificateException,
                                                               NoSuchAlgorithmException, KeyStoreException,
                                                               UnrecoverableKeyException, KeyManagementException {
    AppLog.i(LOGGER_TAG, "Connecting with " + ip + ":" + telnetPort);

    InetAddress inetSystem = InetAddress.getByName(ip);
    Socket socket = new Socket();
    // This value bounds only the connect call, in milliseconds; after connecting, init(socket)
    // leaves reads with no timeout.
    int timeout = ConnectApplication.getContext().getResources().getInteger(R.integer.service_timeout);
    socket.connect(new InetSocketAddress(inetSystem, telnetPort), timeout);

    init(socket);
  }

  /**
   * This is set timeout for Socket and initialize sockets and stream
   *
   * @param keypadSocket socket
   * @param timeout      read timeout for the socket
   */
  protected void init(final Socket keypadSocket, int timeout) throws IOException {
    this.mKeypadSocket = keypadSocket;

    keypadSocket.setSoTimeout(timeout);
    keypadSocket.setKeepAlive(true);
    // Outgoing stream redirect to socket
    mOutBuffer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(keypadSocket.getOutputStream())), true);
    // Neither the reader nor the writer names a charset, so both use the platform default.
    mInBuffer = new BufferedReader(new InputStreamReader(keypadSocket.getInputStream()));
  }

  /**
   * This is set default timeout for Socket
   * Sockets and streams  initialize
   *
   * @param keypadSocket
   */
  protected void init(final Socket keypadSocket) throws IOException {
    init(keypadSocket, NO_TIMEOUT);
  }

  @Override
  public boolean sendCommand(final String message) {
    synchronized (mLock) {
      // checkError flushes and reports any earlier write error; once it is set, every later send
      // returns false, and PrintWriter never throws here.
      if (mOutBuffer != null && !mOutBuffer.checkError()) {
        mOutBuffer.println(message);
        mOutBuffer.flush();
        return true;
      }
    }
    return false;
  }

  @Override
  public String readResponse() throws IOException {
    // The reader is taken under mLock, but the read runs outside it; readLine returns null once the stream ends.
    final BufferedReader reader;
    synchronized (mLock) {
      reader = mInBuffer;
    }
    if (reader == null) {
      return null;
    }
    final String line = reader.readLine();
    // With no filter every line passes; a line the filter rejects also returns null, which is the
    // same value as end of stream.
    return mCriteriaResponse == null || mCriteriaResponse.meetCriteria(line) ? line : null;
  }

  @Override
  public void disconnect() {
    AppLog.i("TCP Disconnect");
    synchronized (mLock) {
      try {
        if (mKeypadSocket != null && !mKeypadSocket.isClosed()) {
          mKeypadSocket.close();
          // The field is cleared only when the socket was still open; an already-closed socket
          // stays referenced.
          mKeypadSocket = null;
          AppLog.i(LOGGER_TAG, "Socket closed");
        }
        if (mOutBuffer != null) {
          mOutBuffer.flush();
          mOutBuffer.close();
        }

        if (mInBuffer != null) {
          try {
            // A separate try ensures a failing reader close still reaches the nulling below.
            mInBuffer.close();
          } catch(IOException ioException) {
            AppLog.e(LOGGER_TAG, "Exception while closing " + ioException.getMessage());
          }
        }

        // Once these fields are null, isConnected returns false and sendCommand returns false
        // until init runs again.
        mInBuffer = null;
        mOutBuffer = null;

      } catch (IOException e) {
        AppLog.e(LOGGER_TAG, "Exception while closing socket");
      }
    }
  }

  @Override
  public boolean isConnected() {
    // Reads the fields without mLock; all three must be non-null and the socket must report
    // connected.
    return !(mKeypadSocket == null || mOutBuffer == null || mInBuffer == null) && mKeypadSocket.isConnected();
  }

  @Override
  public void loginToSystem() throws IOException {
    // The strategy's result becomes the connectivity error; onConnectResponse then disconnects and
    // throws InterruptedIOException unless that error is NONE.
    loginToProcessor(mLogin);
    onConnectResponse();
  }

  @Override
  public void addTelnetDataReceiver(final TelnetDataReceiver telnetDataReceiver) {
    // Duplicates are kept, and remove deletes only the first matching entry.
    mListeners.add(telnetDataReceiver);
  }

  @Override
  public void removeTelnetDataReceiver(TelnetDataReceiver telnetDataReceiver) {
    mListeners.remove(telnetDataReceiver);
  }
}
