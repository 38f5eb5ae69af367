/*
 * Pairs two TLS clients built from the same local certificate, root certificate and private key.
 * The plain calls (initConnection, sendCommand, readResponse, login and data receivers) go to the
 * LIP client, and the Leap-prefixed calls go to the LEAP client. The two connections are opened
 * separately, so initConnection alone leaves LEAP unopened until initLeapConnection is called.
 * disconnect closes both, while disconnectLeap closes only LEAP.
 */
package com.dradalor.lutronconnect.communication.client;

import com.dradalor.lutronconnect.communication.criteria.ICriteria;
import com.dradalor.lutronconnect.listener.TelnetDataReceiver;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

public class LocalConnection extends BaseDualConnectionClient {

    private final BaseTLSClient mLipClient;
    private final BaseTLSClient mLeapClient;

    /**
     * Package-private, so instances are created within this package; both clients receive the same
     * credentials.
     */
    LocalConnection(final String localCert, final String rootCert, final PrivateKey key) {
        mLipClient = new SecureLipClient(localCert, rootCert, key);
        mLeapClient = new SecureLeapClient(localCert, rootCert, key);
    }

    @Override
    public void initConnection(final String deviceIp) throws IOException, KeyManagementException,
            NoSuchAlgorithmException, KeyStoreException, CertificateException, UnrecoverableKeyException {
        // Opens only the LIP connection; isConnected below reports its state alone, not LEAP's.
        mLipClient.initConnection(deviceIp);
    }

    @Override
    public boolean sendCommand(final String message) {
        return mLipClient.sendCommand(message);
    }

    @Override
    public String readResponse() throws IOException {
        return mLipClient.readResponse();
    }

    @Override
    public void disconnect() {
        mLipClient.disconnect();
        // Reuses disconnectLeap so that closing the connection also closes the LEAP client.
        disconnectLeap();
    }

    @Override
    public boolean isConnected() {
        return mLipClient.isConnected();
    }

    @Override
    public void loginToSystem() throws IOException {
        mLipClient.loginToSystem();
    }

    @Override
    public void addTelnetDataReceiver(final TelnetDataReceiver t) {
        mLipClient.addTelnetDataReceiver(t);
    }

    @Override
    public void removeTelnetDataReceiver(final TelnetDataReceiver t) {
        mLipClient.removeTelnetDataReceiver(t);
    }

    @Override
    public void initLeapConnection(final String deviceIp) throws IOException, CertificateException,
            NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException, KeyManagementException {
        mLeapClient.initConnection(deviceIp);
    }

    @Override
    public boolean sendLeapCommand(final String message) {
        // LEAP commands are sent only through the LEAP client, which initLeapConnection opens.
        return mLeapClient.sendCommand(message);
    }

    @Override
    public String readLeapResponse() throws IOException {
        return mLeapClient.readResponse();
    }

    @Override
    public boolean isLeapConnected() {
        return mLeapClient.isConnected();
    }

    @Override
    public void disconnectLeap() {
        mLeapClient.disconnect();
    }

    @Override
    public void setResponseFilter(final ICriteria<String> responseFilter) {
        // One filter instance is shared by both clients, so it applies to LIP and LEAP responses
        // alike.
        mLipClient.setResponseFilter(responseFilter);
        mLeapClient.setResponseFilter(responseFilter);
    }
}
