package com.dradalor.networkclient.clients;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.dradalor.networkclient.clients.connectionparams.ConnectionParams;
import com.dradalor.networkclient.clients.connectionparams.SSHConnectionParams;
import com.dradalor.networkclient.clients.requestparams.RequestParams;
import com.dradalor.networkclient.clients.response.ClientResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Line-based client over a single SSH shell channel without a pty. Each request is written as one
 * line, and each response is read as one line.
 */
public class SSHClient implements AbstractBaseClient {

    private static final String STRICT_HOST_CHECKING_CONFIG_KEY = "StrictHostKeyChecking";
    private static final String STRICT_HOST_CHECKING_NO = "no";
    private static final String CHANNEL_SHELL = "shell";

    private Session mSession;

    private PrintWriter mOutBuffer = null;
    private BufferedReader mInBuffer = null;
    private final Object IN_BUFFER_LOCK = new Object();
    private final Object OUT_BUFFER_LOCK = new Object();

    @Override
    public void initConnection(ConnectionParams connectionParams) throws ConnectionException, Exception {
        if (!(connectionParams instanceof SSHConnectionParams)) {
            throw new IllegalArgumentException("SSHConnectionParams expected!");
        }
        SSHConnectionParams sshParams = (SSHConnectionParams) connectionParams;

        JSch jsch = new JSch();
        try {
            mSession = jsch.getSession(sshParams.getUser(), sshParams.getUrl(), sshParams.getPort());
            byte[] publicKey = null;

            if (sshParams.getPublicKey() != null) {
                publicKey = sshParams.getPublicKey().getBytes();
            }
            // The private key and passphrase are required, and the public key is optional. The key
            // bytes use the default charset.
            jsch.addIdentity(sshParams.getUser(), sshParams.getPrivateKey().getBytes(), publicKey, sshParams.getPassphrase().getBytes());

            // The config is touched only when strict checking is off. Otherwise JSch keeps its
            // default.
            if (!sshParams.isStrictHostChecking()) {
                mSession.setConfig(STRICT_HOST_CHECKING_CONFIG_KEY, STRICT_HOST_CHECKING_NO);
            }

            mSession.connect();

            ChannelShell channel = (ChannelShell) mSession.openChannel(CHANNEL_SHELL);
            // Without a pty the remote side does not echo the sent lines back.
            channel.setPty(false);
            channel.connect();

            // Separate locks for input and output let a blocked readLine run while sends continue.
            synchronized (OUT_BUFFER_LOCK) {
                mOutBuffer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(channel.getOutputStream())), true);
            }
            synchronized (IN_BUFFER_LOCK) {
                mInBuffer = new BufferedReader(new InputStreamReader(channel.getInputStream()));
            }
        } catch (JSchException ex) {
            throw new IOException("SSH connection failed", ex);
        }
    }

    @Override
    public void disconnect() {
        // The session goes first: ending it closes the channel's streams, which ends a readLine
        // blocked in getResponse; closing the reader before that would wait on the blocked read.
        // The session field is cleared only if it was still connected. An already-dropped session
        // stays referenced, but isConnected still reports false for it.
        if (mSession != null && mSession.isConnected()) {
            mSession.disconnect();
            mSession = null;
        }

        synchronized (OUT_BUFFER_LOCK) {
            if (mOutBuffer != null) {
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
                    // just close don't care about the result
                }
                mInBuffer = null;
            }
        }
    }

    @Override
    public boolean isConnected() {
        return (mSession != null && mOutBuffer != null && mInBuffer != null && mSession.isConnected());
    }

    @Override
    public boolean sendRequest(RequestParams requestParams) throws IOException {
        return sendRequest(requestParams, 3);
    }

    @Override
    public boolean sendRequest(RequestParams requestParam, int numberOfRetries) throws IOException {
        synchronized (OUT_BUFFER_LOCK) {
            // checkError flushes the writer and reports any earlier write failure, since
            // PrintWriter swallows IOExceptions. numberOfRetries is not used.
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
        return ClientType.SSH;
    }

    @Override
    public ClientResponse getResponse() throws IOException {
        // The reader is read under the lock, but readLine runs outside it, so disconnect can take
        // the lock while a read is blocked.
        BufferedReader inBuffer;
        synchronized (IN_BUFFER_LOCK) {
            inBuffer = mInBuffer;
            if (inBuffer == null) {
                throw new EOFException();
            }
        }

        String responseMessage = inBuffer.readLine();
        // null means the remote side closed the stream, and that is reported as EOF.
        if (responseMessage == null) {
            throw new EOFException();
        }

        ClientResponse clientResponse = new ClientResponse();
        clientResponse.setResponse(responseMessage);
        return clientResponse;
    }

}
