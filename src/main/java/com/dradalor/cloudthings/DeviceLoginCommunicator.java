package com.dradalor.cloudthings;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.dradalor.cloudthings.models.AuthorizationRequestModel;
import com.dradalor.cloudthings.models.AuthorizationResponseModel;
import com.dradalor.cloudthings.models.BrokerModel;
import com.dradalor.cloudthings.models.DeviceMetadataModel;
import com.dradalor.cloudthings.models.DeviceModel;
import com.dradalor.cloudthings.models.PemModel;
import com.dradalor.cloudthings.models.RemoteAccessCodeModel;
import com.dradalor.cloudthings.models.RemoteApplicationModel;
import com.dradalor.cloudthings.models.RemoteApplicationsForDeviceModel;
import com.dradalor.cloudthings.models.RootIntegrationsModel;
import com.dradalor.cloudthings.models.RootRemoteAccessCodeIntegrationsModel;
import com.dradalor.logginglib.LutLog;
import com.dradalor.networkclient.clients.AbstractBaseClient;
import com.dradalor.networkclient.clients.ClientType;
import com.dradalor.networkclient.clients.ConnectionClientFactory;
import com.dradalor.networkclient.clients.connectionparams.ConnectionParams;
import com.dradalor.networkclient.clients.constants.HttpMethod;
import com.dradalor.networkclient.clients.requestparams.HttpRequestParams;
import com.dradalor.networkclient.clients.response.HttpResponse;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.sharedutils.parser.ParserFactory;

import java.io.IOException;
import java.security.Key;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {@link DeviceLoginCommunicator} class provides a way to communicate with the cloud service.
 * This class provides {@link DeviceLoginCommunicator#fetchAccessToken(String)} method and
 * {@link DeviceLoginCommunicator#fetchCredentials(String, List)} method to request the access token and credentials respectively.
 * Use {@link #fetchCredentials(String, List)} to procure credentials in case of remote to local connection is desired.
 */
public class DeviceLoginCommunicator {

    private static final String LOGGER_TAG = "DeviceLoginCommunicator";

    private final String mApplicationID;
    private final String mApplicationSecret;
    private final List<String> mDeviceTypesSupported;
    private final String mCloudServiceURL;
    private final String mClientAppId;
    private final String mClientAppName;

    /**
     * Constructs the {@link DeviceLoginCommunicator}.
     *
     * @param cloudServiceURL     The host of the cloud service.
     * @param applicationID       Application ID for 3rd party device.
     * @param applicationSecret   Application secret.
     * @param clientAppId         The identifier of the client application.
     * @param clientAppName       The name of the client application.
     * @param deviceTypesSupported the identifiers of the types of devices that the third party application supports.
     */
    public DeviceLoginCommunicator(String cloudServiceURL, String applicationID, String applicationSecret,
                                   String clientAppId, String clientAppName, String... deviceTypesSupported) {
        mCloudServiceURL = cloudServiceURL;
        mApplicationID = applicationID;
        mApplicationSecret = applicationSecret;
        mClientAppId = clientAppId;
        mClientAppName = clientAppName;
        if (deviceTypesSupported != null) {
            // Arrays.asList is fixed-size and backed by the varargs array; the list is only read
            // afterwards.
            mDeviceTypesSupported = Arrays.asList(deviceTypesSupported);
        } else {
            // A null varargs array leaves the list empty, so no device type header is sent.
            mDeviceTypesSupported = Collections.emptyList();
        }
    }

    /**
     * Exchanges an authorization code for an access token that can be used to call the APIs allowed for a 3P Device.
     *
     * @param authCode Authorization code provided during the OAuth flow.
     * @return Access token required for accessing the 3P Device APIs.
     * @throws AuthorizationException in case of any error from the server.
     * @throws ProcessingException    if any error occurs when processing.
     */
    public String fetchAccessToken(final String authCode) throws AuthorizationException, ProcessingException {
        // Checked before building the request so a blank code never reaches the token endpoint.
        if (CommonUtils.isNullOrEmpty(authCode)) {
            throw new IllegalArgumentException("Authorization code provided was null or empty.");
        }
        final HttpRequestParams httpRequestParams = new HttpRequestParams();
        httpRequestParams.setHttpMethod(HttpMethod.GET);
        httpRequestParams.addHeader("Content-Type", "application/x-www-form-urlencoded");
        httpRequestParams.addQueryInputs("client_id", mApplicationID);
        httpRequestParams.addQueryInputs("client_secret", mApplicationSecret);
        // Out-of-band redirect URI: the code was shown to the user, not delivered to a callback.
        httpRequestParams.addQueryInputs("redirect_uri", "urn:ietf:wg:oauth:2.0:oob");
        httpRequestParams.addQueryInputs("grant_type", "authorization_code");
        httpRequestParams.addQueryInputs("code", authCode);

        LutLog.i(LOGGER_TAG, "Going to request access token.");
        final HttpResponse httpResponse = sendRequest("/oauth/token", httpRequestParams);

        final String httpResponseText = httpResponse.getResponse();
        if (CommonUtils.isNullOrEmpty(httpResponseText)) {
            throw new ProcessingException("Response was null or empty.");
        }
        String accessToken;
        try {
            final JSONObject jsonObject = new JSONObject(httpResponseText);
            accessToken = jsonObject.getString("access_token");
        } catch (final JSONException jsonException) {
            throw new ProcessingException("Failed to find access token in response.", jsonException);
        }
        // A JSON null or "" under "access_token" passes getString, so it is rejected separately.
        if (CommonUtils.isNullOrEmpty(accessToken)) {
            throw new ProcessingException("Access token was null or empty.");
        }
        return accessToken;
    }

    /***
     * This method sends the access token and device list to the cloud service, and is used for
     * getting the credentials and generating certificates for the devices.
     * @param accessToken Access token for the requests
     * @param devices    List of devices that need to be onboarded to the account, The devices can be supported by multiple brokers
     *                   {@link AuthorizationResponseModel}
     * @return {@link AuthorizationResponseModel} returns the credentials for all the devices onboarded in the
     * form of {@link DeviceModel}.
     * @throws AuthorizationException for general authorization errors from the server
     * @throws ProcessingException if any error occurs during processing of the request
     */
    public AuthorizationResponseModel fetchCredentials(final String accessToken, final List<DeviceModel> devices) throws AuthorizationException, ProcessingException {

        final AuthorizationRequestModel authRequestModel = new AuthorizationRequestModel(mClientAppId, mClientAppName);
        authRequestModel.setDevices(devices);

        final String authRequestBody = validateAndParse(authRequestModel);

        final HttpRequestParams httpRequestParams = new HttpRequestParams();
        httpRequestParams.setHttpMethod(HttpMethod.PUT);
        httpRequestParams.addHeader("Content-Type", "application/json");
        httpRequestParams.addHeader("Authorization", "Bearer " + accessToken);
        httpRequestParams.setMessage(authRequestBody);

        LutLog.i(LOGGER_TAG, "Going to xively creds and request certificate.");
        final HttpResponse updatedHttpResponse = sendRequest("/api/v1/provisioning/client", httpRequestParams);
        return parseAndValidateAuthorizationResponse(updatedHttpResponse.getResponse());
    }

    /***
     * This method sends the one time passcode and device list to the cloud service, and is used for
     * getting the credentials and generating certificates for the devices.
     * @param accessCode One time access code
     * @param devices    List of devices that need to be onboarded to the account, The devices can be supported by multiple brokers
     *                   {@link AuthorizationResponseModel}
     * @return {@link AuthorizationResponseModel} returns the credentials for all the devices onboarded in the
     * form of {@link DeviceModel}.
     * @throws AuthorizationException for general authorization errors from the server
     * @throws ProcessingException if any error occurs during processing of the request
     */
    public AuthorizationResponseModel fetchCredentialsUsingOTP(final String accessCode, final List<DeviceModel> devices) throws AuthorizationException, ProcessingException {

        final AuthorizationRequestModel authRequestModel = new AuthorizationRequestModel(mClientAppId, mClientAppName);
        authRequestModel.setDevices(devices);

        final String authRequestBody = validateAndParse(authRequestModel);

        final HttpRequestParams httpRequestParams = new HttpRequestParams();
        httpRequestParams.setHttpMethod(HttpMethod.PUT);
        httpRequestParams.addHeader("Content-Type", "application/json");
        httpRequestParams.addHeader("Accept", "application/json");
        httpRequestParams.addHeader("Authorization", "OTP " + accessCode);
        httpRequestParams.setMessage(authRequestBody);

        LutLog.i(LOGGER_TAG, "going to request creds using one time access code");
        final HttpResponse updatedHttpResponse = sendRequest("/api/v1/provisioning/client", httpRequestParams);
        return parseAndValidateAuthorizationResponse(updatedHttpResponse.getResponse());
    }

    /***
     * This method takes the one time passcode as an input and returns the available brokers.
     * @param accessCode One time access code
     * @return {@link AuthorizationResponseModel} returns the reachable devices and onboarded devices.
     * @throws AuthorizationException for general authorization errors from the server
     * @throws ProcessingException if any error occurs during processing of the request
     */
    public AuthorizationResponseModel getAvailableBrokersUsingOTP(final String accessCode)
            throws ProcessingException, AuthorizationException {
        LutLog.d(LOGGER_TAG, "going to get the systems associated to the account!");
        final AuthorizationRequestModel authRequestModel = new AuthorizationRequestModel(mClientAppId, mClientAppName);

        final String requestBody = validateAndParse(authRequestModel);

        final HttpRequestParams httpRequestParams = new HttpRequestParams();
        httpRequestParams.setHttpMethod(HttpMethod.POST);
        httpRequestParams.addHeader("Content-Type", "application/json");
        httpRequestParams.addHeader("Authorization", "OTP " + accessCode);
        httpRequestParams.setMessage(requestBody);

        final HttpResponse httpResponse = sendRequest("/api/v1/provisioning/client", httpRequestParams);
        return parseAndValidateAuthorizationResponse(httpResponse.getResponse());
    }

    /***
     * This method takes the access token and mac address of the bridge as an input, returns the list of reachable bridges
     * @param accessToken Access token for accessing the cloud service
     * @param macAddress   macaddress of the bridge entered by the user
     * @return {@link AuthorizationResponseModel} returns the reachable devices and onboarded devices.
     * @throws AuthorizationException for general authorization errors from the server
     * @throws ProcessingException if any error occurs during processing of the request
     */
    public AuthorizationResponseModel getAvailableBrokers(final String accessToken, final String macAddress)
            throws ProcessingException, AuthorizationException {
        LutLog.d(LOGGER_TAG, "going to get the systems associated to the account!");
        final AuthorizationRequestModel authRequestModel = new AuthorizationRequestModel(mClientAppId, mClientAppName);
        authRequestModel.setMacAddress(macAddress);

        final String requestBody = validateAndParse(authRequestModel);

        final HttpRequestParams httpRequestParams = new HttpRequestParams();
        httpRequestParams.setHttpMethod(HttpMethod.POST);
        httpRequestParams.addHeader("Authorization", "Bearer " + accessToken);
        httpRequestParams.setMessage(requestBody);
        final HttpResponse httpResponse = sendRequest("/api/v1/provisioning/client", httpRequestParams);
        return parseAndValidateAuthorizationResponse(httpResponse.getResponse());
    }

    /**
     * Gives back the list of application associated with each bridge. The return value is  a map where
     * key is bridge mac address and values are list of remote applications.
     *
     * @param accessToken          The access token.
     * @param language             The language.
     * @param systemsOnlyMacAddrOr The system's MAC address.
     * @return   the applications per system
     * @throws AuthorizationException for general authorization errors from the server
     * @throws ProcessingException if any error occurs during processing of the request
     */
    public Map<String, List<RemoteApplicationModel>> getRemoteIntegrations(final String accessToken, final String language, final String systemsOnlyMacAddrOr) throws AuthorizationException, ProcessingException {
        final HttpRequestParams httpRequestParams = new HttpRequestParams();
        httpRequestParams.setHttpMethod(HttpMethod.GET);
        httpRequestParams.addHeader("Content-Type", "application/json");
        httpRequestParams.addHeader("Accept", "application/json");
        httpRequestParams.addHeader("Authorization", "Bearer " + accessToken);
        // Null filters are omitted entirely rather than sent as empty query values.
        if (language != null) {
            httpRequestParams.addUrlQueryInputs("lang", language);
        }
        if (systemsOnlyMacAddrOr != null) {
            httpRequestParams.addUrlQueryInputs("mac_address", systemsOnlyMacAddrOr);
        }
        LutLog.i(LOGGER_TAG, "going to request remote integrations");
        final HttpResponse httpResponse = sendRequest("/api/v1/integrationapplications/userreport", httpRequestParams);
        final RootIntegrationsModel rootIntegrationModel;
        try {
            rootIntegrationModel = (RootIntegrationsModel) ParserFactory.getJsonParser()
                    .parse(httpResponse.getResponse(), RootIntegrationsModel.class);
        } catch (final IOException e) {
            throw new ProcessingException("Issue encountered parsing response into RootIntegrationsModel", e);
        }
        return convertIntegrationListToMap(rootIntegrationModel.getIntegrations());
    }

    /**
     * This method returns the list of application associated with each bridge with remote access code.
     *
     * @param accessToken     The access token.
     * @param systemsOnlyMacAddr The system's MAC address.
     * @param  readAll          To get all the list of associated applications
     * @return the list of associated applications with respect to the bridge
     * @throws ProcessingException    any issue or failure encountered handling the process.
     * @throws AuthorizationException any issue encountered with the authorization.
     */
    public Map<String, List<RemoteApplicationModel>> getRemoteAccessCodeIntegrations(final String accessToken, final String systemsOnlyMacAddr, final boolean readAll) throws ProcessingException, AuthorizationException {
        final HttpRequestParams httpRequestParams = new HttpRequestParams();
        httpRequestParams.setHttpMethod(HttpMethod.GET);
        httpRequestParams.addHeader("Content-Type", "application/json");
        httpRequestParams.addHeader("Accept", "application/json");
        httpRequestParams.addHeader("Authorization", "Bearer " + accessToken);
        if (systemsOnlyMacAddr != null) {
            httpRequestParams.addUrlQueryInputs("mac_address", systemsOnlyMacAddr);
        }
        // Without readAll the server is asked only for codes of this application's client id; with
        // it, for all applications.
        if (!readAll) {
            httpRequestParams.addUrlQueryInputs("client_id", mApplicationID);
        }
        LutLog.i(LOGGER_TAG, "going to request remote access code integrations");
        final HttpResponse httpResponse = sendRequest("/integration/authorization/code", httpRequestParams);
        final RootRemoteAccessCodeIntegrationsModel rootRemoteAccessCodeIntegrationsModel;
        try {
            rootRemoteAccessCodeIntegrationsModel = (RootRemoteAccessCodeIntegrationsModel) ParserFactory.getJsonParser()
                    .parse(httpResponse.getResponse(), RootRemoteAccessCodeIntegrationsModel.class);
        } catch (final IOException e) {
            throw new ProcessingException("Issue encountered parsing response into RootRemoteAccessCodeIntegrationsModel", e);
        }
        return convertIntegrationListToMap(rootRemoteAccessCodeIntegrationsModel.getIntegrations());
    }

    /**
     * This method generates remote access code and returns the generated code in response
     *
     * @param accessToken        The access token.
     * @param systemsOnlyMacAddr The system's MAC address.
     * @return the generated code to remotely access the bridge
     * @throws ProcessingException    any issue or failure encountered handling the process.
     * @throws AuthorizationException any issue encountered with the authorization.
     */
    public RemoteAccessCodeModel generateRemoteAccessCode(final String accessToken, final String systemsOnlyMacAddr) throws ProcessingException, AuthorizationException {

        final HttpRequestParams httpRequestParams = new HttpRequestParams();
        httpRequestParams.setHttpMethod(HttpMethod.POST);
        httpRequestParams.addHeader("Content-Type", "application/json");
        httpRequestParams.addHeader("Accept", "application/json");
        httpRequestParams.addHeader("Authorization", "Bearer " + accessToken);
        final JSONObject body = new JSONObject();
        try {
            // A failure here is only logged, so the request may go out with an empty JSON body.
            body.put("mac_address", systemsOnlyMacAddr);
        } catch (JSONException e) {
            LutLog.e(LOGGER_TAG, "Error while creating the body", e);
        }
        httpRequestParams.setMessage(body.toString());

        LutLog.i(LOGGER_TAG, "going to generate remote access code");

        final HttpResponse httpResponse = sendRequest("/integration/authorization/code/generate", httpRequestParams);

        try {
            return (RemoteAccessCodeModel) ParserFactory.getJsonParser()
                    .parse(httpResponse.getResponse(), RemoteAccessCodeModel.class);
        } catch (final IOException e) {
            throw new ProcessingException("Issue encountered parsing response into RemoteAccessCodeModel", e);
        }
    }

    /**
     * This method triggers the deletion of the remote integration for the client.
     *
     * @param accessToken       The access token.
     * @param applicationClientID The application client id can be found from {@link #getRemoteIntegrations(String, String, String)}
     * @param systemMacAddr     The MAC address or the bridge.
     * @throws ProcessingException    any issue or failure encountered handling the process.
     * @throws AuthorizationException any issue encountered with the authorization.
     */
    public void removeIntegration(final String accessToken, final String applicationClientID, final String systemMacAddr) throws AuthorizationException, ProcessingException {
        final HttpRequestParams httpRequestParams = new HttpRequestParams();
        httpRequestParams.setHttpMethod(HttpMethod.DELETE);
        httpRequestParams.addHeader("Content-Type", "application/json");
        httpRequestParams.addHeader("Accept", "application/json");
        httpRequestParams.addHeader("Authorization", "Bearer " + accessToken);

        if (systemMacAddr != null) {
            httpRequestParams.addUrlQueryInputs("mac_address", systemMacAddr);
        }
        LutLog.i(LOGGER_TAG, "going to delete remote integration");
        // The client id is appended raw to the path, so characters needing URL encoding are not
        // escaped here.
        sendRequest("/api/v1/integrationapplications/" + applicationClientID, httpRequestParams);
    }

    /**
     * This method triggers the revoke of the existing generated remote access code.
     *
     * @param accessToken       The access token.
     * @param applicationClientID The application client id.
     * @param systemMacAddr     The MAC address or the bridge.
     * @throws ProcessingException    any issue or failure encountered handling the process.
     * @throws AuthorizationException any issue encountered with the authorization.
     */
    public void revokeRemoteAccessCode(final String accessToken, final String applicationClientID, final String systemMacAddr) throws AuthorizationException, ProcessingException {

        final HttpRequestParams httpRequestParams = new HttpRequestParams();
        httpRequestParams.setHttpMethod(HttpMethod.DELETE);
        httpRequestParams.addHeader("Content-Type", "application/json");
        httpRequestParams.addHeader("Accept", "application/json");
        httpRequestParams.addHeader("Authorization", "Bearer " + accessToken);
        httpRequestParams.addUrlQueryInputs("client_id", applicationClientID);
        if (systemMacAddr != null) {
            httpRequestParams.addUrlQueryInputs("mac_address", systemMacAddr);
        }
        LutLog.i(LOGGER_TAG, "going to delete remote access code");
        sendRequest("/integration/authorization/code", httpRequestParams);
    }

    /**
     * This method builds the cloud service URL that redirects to the given application deeplink.
     *
     * @param applicationDeeplink The application deeplink.
     * @return the generated redirect URL
     */
    public Uri getDeepLinkRedirectUri(final Uri applicationDeeplink) {
        // The service value is used as an already-encoded authority, while the deep link is
        // percent-encoded as a query value.
        return new Uri.Builder()
                .scheme("https")
                .encodedAuthority(mCloudServiceURL)
                .encodedPath("/api/v1/deeplink")
                .appendQueryParameter("redirect_to", applicationDeeplink.toString()).build();
    }

    /**
     * Sends the usage data consent to the server.
     *
     * @param accessToken      The access token.
     * @param deviceIdentifier The identifier for the device.
     * @param usageDataOptIn   Whether or not the user has opted into sharing their data.
     * @throws ProcessingException    any issue or failure encountered handling the process.
     * @throws AuthorizationException any issue encountered with the authorization.
     */
    public void sendUsageDataConsent(final String accessToken, final String deviceIdentifier, final boolean usageDataOptIn) throws AuthorizationException, ProcessingException {
        final HttpRequestParams httpRequestParams = new HttpRequestParams();
        httpRequestParams.setHttpMethod(HttpMethod.POST);
        httpRequestParams.addHeader("Content-Type", "application/json");
        httpRequestParams.addHeader("Accept", "application/json");
        final JSONObject jsonObject = new JSONObject();
        final JSONArray consentItemsArray = new JSONArray();
        final JSONObject consentItemsObject = new JSONObject();
        try {
            consentItemsObject.put("consent_item_name", "usage_data_opted_in");
            consentItemsObject.put("consent_granted", usageDataOptIn);
            consentItemsArray.put(consentItemsObject);
            jsonObject.put("device_identifier", deviceIdentifier);
            jsonObject.put("consent_items", consentItemsArray);
        } catch (final JSONException e) {
            throw new ProcessingException("Issued encountered adding consent items to body.", e);
        }

        httpRequestParams.setMessage(jsonObject.toString());
        // The Authorization header is added after the body; order does not matter since both are
        // only stored until sending.
        httpRequestParams.addHeader("Authorization", "Bearer " + accessToken);

        LutLog.i(LOGGER_TAG, "Sending usage data consent");
        sendRequest("/api/v1/consentmanagement", httpRequestParams);
        LutLog.i(LOGGER_TAG, "Sent usage data consent completed sucessfully");
    }

    /**
     * This method helps in performing nonce challenge with the bridge that has the provided privateKey.
     *
     * @param accessToken     Access token of the cloud service
     * @param privateKey      the privateKey of the bridge
     * @param macAddress      the macaddress of the bridge to which the association has to be established
     * @param authCertificate Device specific auth cert
     * @throws AuthorizationException for general authorization errors from the server
     * @throws ProcessingException    if any error occurs during processing of the request
     */
    public void associateBridgeToAccount(final String accessToken, final PrivateKey privateKey,
                                         final String macAddress, final PemModel authCertificate)
            throws AuthorizationException, ProcessingException {

        final AuthorizationRequestModel authRequestModel = new AuthorizationRequestModel(mClientAppId, mClientAppName);

        authRequestModel.setMacAddress(macAddress);
        authRequestModel.setAuthCert(authCertificate);

        final String authBody = validateAndParse(authRequestModel);

        LutLog.d(LOGGER_TAG, "going to associate with bridge to account!");
        LutLog.d(LOGGER_TAG, "going to perform challenge response ");
        final Uri.Builder builder = new Uri.Builder();
        // The path is built through a Uri.Builder and then appended to the service host in
        // sendRequest, so it must stay a path without scheme or authority (appendEncodedPath adds
        // the leading slash).
        builder.appendEncodedPath("api/v2/remotepairing/application/association");
        final String url = builder.build().toString();

        final HttpRequestParams httpRequestParams = new HttpRequestParams();
        httpRequestParams.setHttpMethod(HttpMethod.POST);
        httpRequestParams.addHeader("Content-Type", "application/json");
        httpRequestParams.addHeader("Authorization", "Bearer " + accessToken);
        httpRequestParams.setMessage(authBody);
        String encryptedChallenge = null;
        // The association is a two-step handshake on one URL: the first POST carries no nonce and
        // is expected to fail with 401 or 403, whose body holds the encrypted nonce. Any other
        // error is rethrown unchanged.
        try {
            sendRequest(url, httpRequestParams);
        } catch (AuthorizationException e) {
            // The first request is answered with an unauthorized response carrying the encrypted nonce
            if (e.getError() == AuthorizationErrorEnum.UnAuthorized) {
                encryptedChallenge = e.getResponse();
            } else {
                throw e;
            }
        }
        // An empty or missing challenge means the first call either succeeded outright or was
        // rejected without a nonce body; both stop the association here.
        if (CommonUtils.isNullOrEmpty(encryptedChallenge)) {
            throw new ProcessingException("Challenge response not received");
        }
        LutLog.i(LOGGER_TAG, " first challenge response: " + encryptedChallenge);
        try {
            final JSONObject challengeJsonObj = new JSONObject(encryptedChallenge);
            final byte[] encryptedText = Base64.decode(challengeJsonObj.getString("encrypted_nonce"), Base64.DEFAULT);
            // A failed decryption returns null and is sent as an empty nonce rather than raising
            // here, so the server's second reply decides the outcome.
            byte[] decryptedText = decryptChallenge(privateKey, encryptedText);
            if (decryptedText == null) {
                decryptedText = new byte[0];
            }
            // The same request model is reused so the second POST repeats the client id, MAC
            // address and auth cert, now with the decrypted nonce added.
            authRequestModel.setDecryptedNonce(new String(decryptedText));
        } catch (final JSONException jsonException) {
            throw new ProcessingException("Failed to process the nonce challenge", jsonException);
        }
        final String challengeResponseJsonObject = validateAndParse(authRequestModel);
        // The params object from the first call is reused; only its body is replaced, so headers
        // and method stay as before.
        httpRequestParams.setMessage(challengeResponseJsonObject);
        sendRequest(url, httpRequestParams);
    }

    /**
     * Gives back the list of systems associated with the user account, in the form of list of DeviceMetadataModel.
     * @param accessToken            The access token.
     * @return                       List of the device metadata models of the systems
     * @throws ProcessingException    any issue or failure encountered handling the process.
     * @throws AuthorizationException any issue encountered with the authorization.
     */
    public List<DeviceMetadataModel> getAssociatedSystems(final String accessToken) throws
            ProcessingException, AuthorizationException {
        LutLog.d(LOGGER_TAG, "going to get the systems associated to the account!");
        final HttpRequestParams httpRequestParams = new HttpRequestParams();
        httpRequestParams.addHeader("Authorization", "Bearer " + accessToken);

        final HttpResponse httpResponse = sendRequest("/api/v1/users/devices", httpRequestParams);
        try {
            final JSONArray jsonArray = new JSONArray(httpResponse.getResponse());
            final List<DeviceMetadataModel> deviceMetadataModels = new ArrayList<>(jsonArray.length());
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                // Each array element is read as a string and parsed again, so elements serialized
                // as nested objects are turned into their JSON text first.
                final Object meta = jsonArray.getString(i);
                deviceMetadataModels.add((DeviceMetadataModel) ParserFactory.getJsonParser()
                        .parse(meta.toString(), DeviceMetadataModel.class));
            }
            return deviceMetadataModels;
        } catch (final JSONException | IOException jsonException) {
            // The cause is not attached, so JSON and parser errors look the same to the caller.
            throw new ProcessingException("Failed to process the response");
        }
    }

    /***
     * This method sets the friendly name of the system.
     * @param accessToken      Access token of the cloud server
     * @param macAddress        macaddress of the system
     * @param friendlyName      friendly name which the user wants to name the system
     * @return                  returns true on success for the call
     * @throws ProcessingException    any issue or failure encountered handling the process.
     * @throws AuthorizationException any issue encountered with the authorization.
     */
    public boolean setSystemName(final String accessToken, final String macAddress, final String friendlyName)
            throws ProcessingException, AuthorizationException {
        LutLog.d(LOGGER_TAG, "going to set the system name");
        final HttpRequestParams httpRequestParams = new HttpRequestParams();
        httpRequestParams.addHeader("Authorization", "Bearer " + accessToken);
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("mac_address", macAddress);
            jsonObject.put("friendly_name", friendlyName);
            httpRequestParams.setMessage(jsonObject.toString());
        } catch (final JSONException jsonException) {
            throw new ProcessingException("Failed to build the request");
        }
        final HttpResponse httpResponse = sendRequest("/api/v1/devices/friendlyname", httpRequestParams);
        // sendRequest has already checked the status; this second check only repeats it, so the
        // method returns true or throws.
        assertResponseIsGood(httpResponse);
        LutLog.d(LOGGER_TAG, "Name set successfully");
        return true;
    }

    /**
     * Calls the specified URL with specified parameters.
     *
     * @param urlPath           The url path.
     * @param httpRequestParams {@link HttpRequestParams} The http request parameters.
     * @return {@link HttpResponse} returned from the processing of this call.
     * @throws AuthorizationException Issue with the authorization.
     * @throws ProcessingException    Issue in processing the event.
     */
    HttpResponse sendRequest(final String urlPath, final HttpRequestParams httpRequestParams) throws AuthorizationException, ProcessingException {
        final AbstractBaseClient baseClient = ConnectionClientFactory.getClient(ClientType.HTTPS);
        final ConnectionParams connectionParams = new ConnectionParams();
        // The service value is concatenated directly with the path, so it must not end in a slash;
        // getDeepLinkRedirectUri uses the same value as a bare authority.
        connectionParams.setUrl(mCloudServiceURL + urlPath);

        // When device types were given, every request carries them as one comma-joined header,
        // e.g. "Caseta,RA2Select".
        if (!CommonUtils.isNullOrEmpty(mDeviceTypesSupported)) {
            final String deviceTypesSupportedString = TextUtils.join(",", mDeviceTypesSupported);
            httpRequestParams.addHeader("X-DeviceType", deviceTypesSupportedString);
        }

        try {
            baseClient.initConnection(connectionParams);
        } catch (final Exception e) {
            throw new ProcessingException("Unable to request access token. Initializing connection failed.", e);
        }

        final boolean requestSuccessfullySent;
        try {
            requestSuccessfullySent = baseClient.sendRequest(httpRequestParams);
        } catch (final IOException e) {
            throw new ProcessingException("Issue encountered in sendRequest.", e);
        }
        if (!requestSuccessfullySent) {
            throw new ProcessingException("Attempt to send request was not successful.");
        }
        final HttpResponse updatedHttpResponse;
        try {
            updatedHttpResponse = (HttpResponse) baseClient.getResponse();
        } catch (final IOException e) {
            throw new ProcessingException("Issue encountered getting response from client.", e);
        }
        // Status checks happen here, so every public caller gets an exception for non-success
        // codes instead of a response to inspect.
        assertResponseIsGood(updatedHttpResponse);
        return updatedHttpResponse;
    }

    /**
     * Asserts the response is good by checking various cases that would be errors.
     *
     * @param httpResponse The {@link HttpResponse} to assert.
     * @throws AuthorizationException in case of any unauthorization or unknown error from the server.
     * @throws ProcessingException    if the server indicated a bad request.
     */
    static void assertResponseIsGood(final HttpResponse httpResponse) throws AuthorizationException, ProcessingException {
        final int responseCode = httpResponse.getResponseCode();
        final String responseText = httpResponse.getResponse();
        // Only 200, 201 and 204 count as success; every other code ends in an exception carrying
        // the raw response text, except 400, which throws a ProcessingException without it.
        if (responseCode != 200 && responseCode != 204 &&
                responseCode != 201) {
            AuthorizationException authorizationException;
            // A 404 whose body is a JSON object with an "error" key means the wrong application; a
            // 404 without that key, or with a body that is not JSON, maps to
            // AuthorizedWithNoPairing.
            if (responseCode == 404) {
                try {
                    if (new JSONObject(responseText).has("error")) {
                        authorizationException = new AuthorizationException(AuthorizationErrorEnum.AuthorizedWithWrongApplication);
                    } else {
                        authorizationException = new AuthorizationException(AuthorizationErrorEnum.AuthorizedWithNoPairing);
                    }
                } catch (final JSONException jsonException) {
                    LutLog.e(LOGGER_TAG, "Issue encountered forming JSONObject from response text.", jsonException);
                    authorizationException = new AuthorizationException(AuthorizationErrorEnum.AuthorizedWithNoPairing);
                }
            } else if (responseCode != 409) {
                // Both 401 and 403 map to UnAuthorized, which associateBridgeToAccount relies on
                // to pick up the nonce challenge.
                if (responseCode == 401) {
                    authorizationException = new AuthorizationException(AuthorizationErrorEnum.UnAuthorized);
                } else if (responseCode == 403) {
                    authorizationException = new AuthorizationException(AuthorizationErrorEnum.UnAuthorized);
                } else if (responseCode == 400) {
                    throw new ProcessingException("Cloud indicated that request was bad.");
                } else {
                    authorizationException = new AuthorizationException(AuthorizationErrorEnum.UnknownError);
                }
            } else {
                // This branch is reached only for 409.
                authorizationException = new AuthorizationException(AuthorizationErrorEnum.AuthorizedWithAnotherBridge);
            }
            // The body is kept on the exception so callers such as the nonce handshake can read
            // what the server sent.
            authorizationException.setResponse(responseText);
            throw authorizationException;
        }
    }

    /***
     * This method parses and validates the authorization response completely and return back the {@link AuthorizationResponseModel}
     * if the response is in expected format.
     * @param responseBody Authorization response returned by the cloud service
     * @return {@link AuthorizationResponseModel} returns if the parsing is successful
     * @throws ProcessingException in any case of parsing failure.
     * @throws AuthorizationException if the response has no devices or an incomplete device.
     */
    static AuthorizationResponseModel parseAndValidateAuthorizationResponse(final String responseBody)
            throws ProcessingException, AuthorizationException {
        final AuthorizationResponseModel authorizationResponseModel;
        try {
            authorizationResponseModel = (AuthorizationResponseModel) ParserFactory.getJsonParser()
                    .parse(responseBody, AuthorizationResponseModel.class);
        } catch (final IOException ioException) {
            throw new ProcessingException("Failed to process the response", ioException);
        }
        // An empty or missing device list is reported as no pairing rather than a parse failure.
        if (CommonUtils.isNullOrEmpty(authorizationResponseModel.getDevices())) {
            // Not allowed, needs to have atleast one valid entry
            throw new AuthorizationException(AuthorizationErrorEnum.AuthorizedWithNoPairing);
        }
        for (final DeviceModel deviceModel : authorizationResponseModel.getDevices()) {
            // Each device needs a MAC address and at least one broker, available or provisioned;
            // either list alone is enough.
            if (CommonUtils.isNullOrEmpty(deviceModel.getMacAddress()) || (CommonUtils.isNullOrEmpty(deviceModel.getAvailableBrokers()) && CommonUtils.isNullOrEmpty(deviceModel.getProvisionedBrokers()))) {
                // Every device needs a macaddress and at least one broker
                throw new AuthorizationException(AuthorizationErrorEnum.UnknownError);
            }
        }
        return authorizationResponseModel;
    }

    /**
     * This method helps to validate the {@link AuthorizationRequestModel} parameters
     *
     * @param authorizationRequestModel the {@link AuthorizationRequestModel} object containing the request.
     * @return the authorization request in JSON string format
     * @throws ProcessingException if the request cannot be serialized
     */
    static String validateAndParse(final AuthorizationRequestModel authorizationRequestModel) throws ProcessingException {
        final String body;
        // A missing client app id fails with IllegalArgumentException before any network call, so
        // callers see it unchecked rather than as a ProcessingException.
        if (CommonUtils.isNullOrEmpty(authorizationRequestModel.getClientAppId())) {
            throw new IllegalArgumentException("Invalid input provided, please provide all the required fields");
        }
        // A null device list skips device checks entirely, as for broker lookups; an empty list
        // also passes.
        if (authorizationRequestModel.getDevices() != null) {
            for (final DeviceModel deviceModel : authorizationRequestModel.getDevices()) {
                // Unlike the response check, requests need provisioned brokers specifically;
                // available brokers alone are rejected.
                if (CommonUtils.isNullOrEmpty(deviceModel.getMacAddress()) ||
                        CommonUtils.isNullOrEmpty(deviceModel.getProvisionedBrokers())) {
                    throw new IllegalArgumentException("Invalid input provided, please provide all the required fields");
                }
                // A certificate, when present, must carry a CSR with a non-empty PEM; an absent
                // certificate is allowed.
                if (deviceModel.getLocalAccessCert() != null && (deviceModel.getLocalAccessCert().getCSR() == null ||
                        CommonUtils.isNullOrEmpty(deviceModel.getLocalAccessCert().getCSR().getPem()))) {
                    throw new IllegalArgumentException("Invalid auth cert provided, please provide all the required fields");
                }
                if (!CommonUtils.isNullOrEmpty(deviceModel.getProvisionedBrokers())) {
                    for (final BrokerModel brokerModel : deviceModel.getProvisionedBrokers()) {
                        if (CommonUtils.isNullOrEmpty(brokerModel.getBrokerIdentifier())) {
                            throw new IllegalArgumentException("No broker id provided, please provide all the required fields");
                        }
                        if (brokerModel.getClientCertificateModel() != null && (brokerModel.getClientCertificateModel().getCSR() == null ||
                                (brokerModel.getClientCertificateModel().getCSR() != null && CommonUtils.isNullOrEmpty(brokerModel.getClientCertificateModel().getCSR().getPem())))) {
                            throw new IllegalArgumentException("Invalid client cert provided, please provide all the required fields");
                        }
                    }
                }
            }
        }
        try {
            body = ParserFactory.getJsonParser().parseToString(authorizationRequestModel);
        } catch (final IOException ioException) {
            throw new ProcessingException("Failed to process the requests");
        }
        return body;
    }

    /**
     * Converts the {@link RemoteApplicationsForDeviceModel}'s to Map, dropping invalid applications.
     *
     * @param remoteApplicationModels The {@link RemoteApplicationsForDeviceModel}'s model.
     * @return {@link Map} of {@link List} of {@link RemoteApplicationModel}'s remote application's
     */
    static Map<String, List<RemoteApplicationModel>> convertIntegrationListToMap(List<RemoteApplicationsForDeviceModel> remoteApplicationModels) {
        // Applications failing isValid are removed from the parsed model's own lists in place, and
        // the same list objects become the map values.
        final HashMap<String, List<RemoteApplicationModel>> remoteApplications =
                new HashMap<>(remoteApplicationModels.size());
        for (final RemoteApplicationsForDeviceModel deviceModel : remoteApplicationModels) {
            for (final Iterator<RemoteApplicationModel> iterator = deviceModel.getApplications().iterator(); iterator.hasNext(); ) {
                if (!iterator.next().isValid()) {
                    iterator.remove();
                }
            }
            // A repeated MAC address replaces the earlier entry, so only the last group for that
            // address survives.
            remoteApplications.put(deviceModel.getMacAddress(), deviceModel.getApplications());
        }
        return remoteApplications;
    }

    /**
     * @param decryptionKey   the private key of the bridge.
     * @param challengeToken  the encrypted challenge token
     * @return the decrypted challenge token, or null if decryption failed
     */
    byte[] decryptChallenge(final Key decryptionKey, final byte[] challengeToken) {
        try {
            // PKCS#1 v1.5 padding with RSA; the nonce is limited to what one RSA block can hold
            // for the bridge's key size.
            final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, decryptionKey);
            final byte[] decryptedText = cipher.doFinal(challengeToken);
            return decryptedText;
        } catch (Exception e) {
            LutLog.e(LOGGER_TAG, "error decrypting challenge", e);
            return null;
        }
    }
}
