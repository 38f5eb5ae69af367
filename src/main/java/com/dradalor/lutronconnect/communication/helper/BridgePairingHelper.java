package com.dradalor.lutronconnect.communication.helper;

import android.provider.Settings;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.communication.client.LapTLSClient;
import com.dradalor.lutronconnect.communication.client.NonblockingClient;
import com.dradalor.sharedutils.SecurityUtils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper to support wrap around the bridge pairing process.
 */
public class BridgePairingHelper {
    private static final String TAG = "BridgePairingHelper";
    private static final String LAP_RequestType = "RequestType";
    private static final String LAP_Url = "Url";
    private static final String LAP_ClientTag = "ClientTag";
    private static final String LAP_Header = "Header";
    private static final String LAP_Body = "Body";
    private static final String LAP_Certificate = "Certificate";
    private static final String LAP_MACADDRESS = "MACAddress";
    private static final String LAP_Read = "Read";
    private static final String LAP_Cert_Url = "/certificate/root";
    private static final String LAP_MAC_URL = "/system/macaddress";

    /**
     * Decode a base 64 encoded Private Key from pem string.
     *
     * @param pem String
     * @return {@link PrivateKey}
     */
    public static PrivateKey decodePrivateKeyFromCache(String pem) {
        // On failure it returns null after logging, so callers must check for null.
        PrivateKey prvKey = null;
        try {
            prvKey = SecurityUtils.base64EncodedRSAToPrivateKey(pem);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            AppLog.e(TAG, "Get an error while decodePrivateKeyFromCache", e);
        }
        return prvKey;
    }

    /**
     * Create a PrivateKey object from Pem string
     *
     * @param pem String
     * @return {@link PrivateKey}
     */
    public static PrivateKey decodePrivateKeyForLAP(String pem) {
        PrivateKey key = null;
        try {
            // This catches every Exception, including runtime ones, and reports all of them as a
            // null key.
            key = SecurityUtils.getPrivateKeyFromPem(pem);
        } catch (Exception e) {
            AppLog.e(TAG, "Get an error while decodePrivateKeyForLAP", e);
        }
        return key;
    }

    /**
     * Create a NonBlockingClient object which associate with a LapTLSClient.
     * It creates a TLSClient, initialize the connection.
     *
     * @param ipAddress String
     * @return {@link NonblockingClient}
     * @throws CertificateException,       Set when receive Certification Exception exception during connecting
     * @throws UnrecoverableKeyException,  Set when receive UnrecoverableKeyException exception during connecting
     * @throws NoSuchAlgorithmException,   Set when receive NoSuchAlgorithmException exception during connecting
     * @throws IOException,                Set when receive IOException exception during connecting
     * @throws KeyManagementException,     Set when receive KeyManagementException exception during connecting
     * @throws KeyStoreException,          Set when receive KeyStoreException exception during connecting
     */
    public static NonblockingClient createNonBlockingLapConnection(String ipAddress) throws CertificateException, UnrecoverableKeyException, NoSuchAlgorithmException, IOException, KeyManagementException, KeyStoreException {
        // Connection failures propagate as the declared checked exceptions; on success the caller
        // owns the returned client and must close it.
        LapTLSClient client = new LapTLSClient();
        client.initConnection(ipAddress);
        return new NonblockingClient(client);
    }

    /**
     * Get Bridge's mac address via LAPClient.
     * First, send request through LAP request.
     * Second, read response, check if valid.
     * Third, read mac address from the response.
     *
     * @param lapBlockingClient NonBlockingClient
     * @return Mac Address, if something goes wrong, it returns null.
     */
    public static String getMacAddress(NonblockingClient lapBlockingClient) {
        String macAddress = null;
        try {
            AppLog.d(TAG, "Going to fetch mac address");
            JSONObject jsonObject = new JSONObject();

            JSONObject header = new JSONObject();
            // The device's ANDROID_ID is sent as ClientTag, presumably to tag the response to this
            // client.
            String androidId = Settings.Secure.getString(ConnectApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            header.put(LAP_RequestType, LAP_Read);
            header.put(LAP_ClientTag, androidId);
            header.put(LAP_Url, LAP_MAC_URL);

            jsonObject.put(LAP_Header, header);

            lapBlockingClient.sendJson(jsonObject);
            AppLog.d(TAG, "waiting for response");
            // Waits up to 5 seconds. An empty or null reply is turned into an IOException so that
            // it is logged like other failures and yields null.
            String resp = lapBlockingClient.readResponse(5, TimeUnit.SECONDS);
            if (!StringUtils.isEmpty(resp)) {
                JSONObject respJsonObj = new JSONObject(resp);
                AppLog.d(TAG, "got: " + respJsonObj);
                // The expected shape is Body.MACAddress.MACAddress; a missing key throws
                // JSONException and returns null.
                macAddress = respJsonObj.getJSONObject(LAP_Body).getJSONObject(LAP_MACADDRESS).getString(LAP_MACADDRESS);
            } else {
                throw new IOException("Error while getting response from cloud.");
            }
        } catch (JSONException | IOException e) {
            // The client is not closed here; its lifetime stays with the caller.
            AppLog.e(TAG, "Get an error while getMacAddress", e);
        }
        return macAddress;
    }

    /**
     * Fetch Bridge Cert from Bridge.
     *
     * @param ipAddress Ip Address of the bridge
     * @return Bridge Cert
     * @throws CertificateException,       Set when receive Certification Exception exception during connecting
     * @throws UnrecoverableKeyException,  Set when receive UnrecoverableKeyException exception during connecting
     * @throws NoSuchAlgorithmException,   Set when receive NoSuchAlgorithmException exception during connecting
     * @throws IOException,                Set when receive IOException exception during connecting
     * @throws KeyManagementException,     Set when receive KeyManagementException exception during connecting
     * @throws KeyStoreException,          Set when receive KeyStoreException exception during connecting
     */
    public static String fetchBridgeCert(String ipAddress) throws CertificateException, UnrecoverableKeyException, NoSuchAlgorithmException, IOException, KeyManagementException, KeyStoreException {
        LapTLSClient lapClient = new LapTLSClient();
        lapClient.initConnection(ipAddress);
        String cert = null;
        // If the connection did not come up, this skips the request and returns null.
        if (lapClient.isConnected()) {
            try {
                JSONObject jsonObject = new JSONObject();

                JSONObject header = new JSONObject();

                header.put(LAP_RequestType, LAP_Read);
                header.put(LAP_Url, LAP_Cert_Url);

                jsonObject.put(LAP_Header, header);
                AppLog.i(TAG, "fetchBridgeCert() Sending cert Request");
                lapClient.sendJson(jsonObject);

                // This uses readResponse with no timeout, unlike getMacAddress.
                String resp = lapClient.readResponse();
                JSONObject respJsonObj = new JSONObject(resp);
                JSONObject body = respJsonObj.getJSONObject(LAP_Body);
                JSONObject certificate = body.getJSONObject(LAP_Certificate);
                cert = certificate.getString(LAP_Certificate);

                AppLog.i(TAG, "fetchBridgeCert() Cert response received");
            } catch (Exception e) {
                AppLog.e(TAG, "fetchBridgeCert", e);
            }
        }
        // This disconnects on every path after initConnection succeeds, because the catch above
        // swallows errors.
        lapClient.disconnect();
        return cert;
    }

    /**
     * Get X509Certificate from string representation.
     *
     * @param cert String
     * @return {@link X509Certificate}
     * @throws CertificateException, Set when receive Certification Exception exception during connecting
     * @throws IOException,          Set when receive IOException exception during connecting
     */
    public static X509Certificate getCertFromPemString(String cert) throws CertificateException, IOException {
        // The cast throws ClassCastException if the PEM holds a non-X.509 certificate.
        return (X509Certificate) SecurityUtils.getCertificateFromPem(cert);
    }

}
