/*
 * Line-oriented client over a plain TCP socket: each request is written as one line and each
 * response is read as one line. The public initConnection resolves the host and connects with a
 * timeout, then hands the socket to the protected initConnection(Socket), which subclasses reuse
 * with sockets they build themselves. Separate locks keep writers and readers from blocking each
 * other. getResponse blocks outside its lock, so disconnect can close the socket while a read is
 * pending.
 */
package com.dradalor.networkclient.clients;

import com.dradalor.logginglib.LutLog;
import com.dradalor.networkclient.clients.connectionparams.ConnectionParams;
import com.dradalor.networkclient.clients.connectionparams.SocketConnectionParam;
import com.dradalor.networkclient.clients.requestparams.RequestParams;
import com.dradalor.networkclient.clients.response.ClientResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

class TCPClient implements AbstractBaseClient {

    private static final String LOGGER_TAG = TLSClient.class.getSimpleName();

    private Socket mSocket;
    private PrintWriter mOutBuffer = null;
    private BufferedReader mInBuffer = null;
    private final Object IN_BUFFER_LOCK = new Object();
    private final Object OUT_BUFFER_LOCK = new Object();

    @Override
    public void initConnection(ConnectionParams connectionParams) throws ConnectionException, Exception {
        if (!(connectionParams instanceof SocketConnectionParam)) {
            throw new IllegalArgumentException("SocketConnectionParam expected!");
        }
        SocketConnectionParam socketParams = (SocketConnectionParam) connectionParams;
        LutLog.i(LOGGER_TAG, "Connecting with " + socketParams.getUrl() + ":" + socketParams.getPort());
        InetAddress inetAddress = InetAddress.getByName(socketParams.getUrl());
        Socket socket = new Socket();
        // The connect timeout is in milliseconds; 0 waits without limit.
        socket.connect(new InetSocketAddress(inetAddress, socketParams.getPort()), socketParams.getTimeout());
        initConnection(socket);
    }

    protected void initConnection(Socket socket) throws IOException {
        mSocket = socket;

        // Reads block with no timeout, so readLine never gives up part-way through a line.
        socket.setSoTimeout(0); //never partially read a line
        socket.setKeepAlive(true);

        synchronized (OUT_BUFFER_LOCK) {
            // Auto-flush is on, so each println is pushed to the socket.
            mOutBuffer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(mSocket.getOutputStream())), true);
        }

        synchronized (IN_BUFFER_LOCK) {
            mInBuffer = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
        }
    }

    @Override
    public void disconnect() {
        try {
            // Closing the socket first also closes its streams and makes a readLine blocked in
            // getResponse fail with an IOException. The field is cleared only when the socket was
            // still open.
            if (mSocket != null && !mSocket.isClosed()) {
                mSocket.close();
                mSocket = null;
                LutLog.i(LOGGER_TAG, "Socket closed");
            }

            synchronized (OUT_BUFFER_LOCK) {
                if (mOutBuffer != null) {
                    // On an already-closed stream the PrintWriter records the error instead of
                    // throwing.
                    mOutBuffer.flush();
                    mOutBuffer.close();
                    mOutBuffer = null;
                }
            }

            synchronized (IN_BUFFER_LOCK) {
                if (mInBuffer != null) {
                    try {
                        mInBuffer.close();

                    } catch (IOException e) {
                        LutLog.e(LOGGER_TAG, "Exception while closing "+e.getMessage());
                    }
                    mInBuffer = null;
                }
            }
            LutLog.i(LOGGER_TAG, "Socket disconnected!");
        } catch (IOException e) {
            LutLog.e(LOGGER_TAG, "Exception while closing socket " + e.getMessage());
        }
    }

    @Override
    public boolean isConnected() {
        // Socket.isConnected stays true after close, so it is the cleared buffers that make this
        // false after disconnect.
        return (mSocket != null && mOutBuffer != null && mInBuffer != null && mSocket.isConnected());
    }

    @Override
    public boolean sendRequest(RequestParams requestParam) throws IOException {
        return sendRequest(requestParam, 3);
    }

    @Override
    public boolean sendRequest(RequestParams requestParam, int numberOfRetries) {
        synchronized (OUT_BUFFER_LOCK) {
            // checkError flushes and reports any earlier write failure; PrintWriter never throws,
            // so a failed write shows up as false on the next send, not on this one.
            if (mOutBuffer == null || mOutBuffer.checkError()) {
                return false;
            }
            mOutBuffer.println(requestParam.getMessage());
            mOutBuffer.flush();
        }

        return true;
    }

    @Override
    public ClientType getType() {
        return ClientType.TCP;
    }

    @Override
    public ClientResponse getResponse() throws IOException {
        BufferedReader inBuffer;
        synchronized (IN_BUFFER_LOCK) {
            inBuffer = mInBuffer;
            // The reader is null before initConnection and after disconnect, and both cases are
            // read as end of stream.
            if (inBuffer == null) {
                throw new EOFException();
            }
        }
        // readLine drops the line terminator and returns null at end of stream, for example when
        // the peer closes.
        String responseMessage = inBuffer.readLine();
        if (responseMessage == null) {
            throw new EOFException();
        }

        ClientResponse clientResponse = new ClientResponse();
        clientResponse.setResponse(responseMessage);
        return clientResponse;
    }
}
