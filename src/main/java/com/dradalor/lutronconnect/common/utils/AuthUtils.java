/*
 * Static helpers for cloud sign-in: reading an authorization code from a redirect URI, reporting
 * usage-data consent, and obtaining broker credentials. Both credential fetches follow the same
 * pattern. They ask the cloud for one device's available brokers, generate one key pair, and build
 * a signing request for each broker that names a certificate subject. They send these in a device
 * model holding only the MAC address, then convert the returned brokers using the private key. The
 * access-token path also reuses saved credentials whose broker id and ETag still match, and it can
 * request and store a local access certificate.
 */
package com.dradalor.lutronconnect.common.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.dradalor.bridgesetup.helper.PairingHelper;
import com.dradalor.cloudthings.AuthorizationErrorEnum;
import com.dradalor.cloudthings.AuthorizationException;
import com.dradalor.cloudthings.ProcessingException;
import com.dradalor.cloudthings.models.AuthorizationResponseModel;
import com.dradalor.cloudthings.models.BrokerModel;
import com.dradalor.cloudthings.models.CertificateModel;
import com.dradalor.cloudthings.models.DeviceModel;
import com.dradalor.cloudthings.models.PemModel;
import com.dradalor.cloudthings.models.PemSubjectModel;
import com.dradalor.logginglib.LutLog;
import com.dradalor.lutronconnect.cloud.DeviceLoginCommunicatorManager;
import com.dradalor.lutronconnect.cloud.exception.AuthException;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.customtype.CustomBrokerTypeEnum;
import com.dradalor.lutronconnect.common.persistence.ApplicationPreferences;
import com.dradalor.lutronconnect.common.persistence.ProcessorSystemPreferences;
import com.dradalor.lutronconnect.common.persistence.model.RemoteCredentialModel;
import com.dradalor.lutronconnect.dao.converter.CloudRemoteCredToDaoConverter;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.propertyconverter.CustomBrokerTypeConverter;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.sharedutils.SecurityUtils;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.taskframework.utils.TimedCallables;

import java.io.IOException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.spongycastle.operator.OperatorCreationException;

public class AuthUtils {
    private static final String TAG = "AuthUtils";

    private AuthUtils() {
        //Purpusefully empty constructor.
    }

    /**
     * Returns the value of the first "code" query parameter, or null when the URI has none; for
     * example, a query of state=x&code=abc yields "abc".
     */
    public static String parseCodeQuery(String url) {
        String authCode = null;
        Uri uri = Uri.parse(url);

        for (String key : uri.getQueryParameterNames()) {
            AppLog.d(TAG, "Parsed parameters: " + key);

            if (key.equals("code")) {
                authCode = uri.getQueryParameter(key);

                break;
            }
        }

        return authCode;
    }

    public static void sendUsageDataConsent(final Context context, boolean usageDataConsent) {
        // The pending flag is set before the task is built and cleared only after the send returns
        // without throwing, so a failed send leaves it set.
        ApplicationPreferences.setUsageDataConsentPending(true);
        TaskComposer taskComposer = new TaskComposer(TimedCallables.call(() -> {
            // The access token is read when the task runs, not when it is composed.
            String accessToken = SystemManager.getInstance().getAccessToken();
            DeviceLoginCommunicatorManager.getCommunicator().sendUsageDataConsent(accessToken, CommonUtils.getDeviceSupportID(context), usageDataConsent);
            ApplicationPreferences.setUsageDataConsentPending(false);
            return null;
        }));
        taskComposer.execute();
    }

    /**
     * Fetches remote credentials from the cloud and, if requested, local credentials for the
     * system, saving the local certificates.
     * Brokers whose identifier and ETag match an already saved credential are not fetched
     * again; the saved credential is reused instead.
     *
     * @param accessToken        Access Token to be used for calling cloud services
     * @param macAddress         Mac Address of the processor whose local credentials needs to be fetched.
     * @param remoteCredentials  Previously saved remote credentials.
     * @param fetchLocal         Boolean indicating if Local Certificates need to be fetched or not.
     * @return List of Remote credentials.
     * @throws ProcessingException
     * @throws AuthorizationException
     * @throws AuthException
     */
    public static List<RemoteCredentialModel> fetchRemoteAndLocalCredsAndSaveLocalCreds(final String accessToken,
                                                                                        final String macAddress,
                                                                                        final List<RemoteCredentialModel> remoteCredentials,
                                                                                        boolean fetchLocal)
            throws ProcessingException, AuthorizationException, AuthException {

        // A null or empty token fails with UnAuthorized before any network call.
        if (CommonUtils.isNullOrEmpty(accessToken)) {
            AppLog.i(TAG, "Found unexpected Access Token while fetching MQTT Credentials.");
            throw new AuthorizationException(AuthorizationErrorEnum.UnAuthorized);
        }

        //Get list of available brokers for the working system.
        AuthorizationResponseModel availableBrokerResponse = DeviceLoginCommunicatorManager.getCommunicator().getAvailableBrokers(accessToken, macAddress);
        AppLog.i(TAG, "Found Device detail of " + macAddress);
        // Only the first device in the broker response is used.
        DeviceModel deviceModel = availableBrokerResponse.getDevices().get(0);

        List<BrokerModel> availableBrokers = deviceModel.getAvailableBrokers();
        // Removes, in place, every broker whose type converts to UNKNOWN, so the emptiness check
        // below sees only usable brokers.
        filterBrokers(availableBrokers);

        // If no broker is left after filtering, the fetch ends with AuthException code 1.
        if (CommonUtils.isNullOrEmpty(availableBrokers)) {
            throw new AuthException(1, "No compatible broker found");
        }

        List<RemoteCredentialModel> remoteCredentialList = new ArrayList<>();
        // A copy, so brokers can be dropped from it while availableBrokers is still being iterated
        // below.
        List<BrokerModel> remoteBrokers = new ArrayList<>(availableBrokers);

        if (!CommonUtils.isNullOrEmpty(remoteCredentials)) {
            /*
             * compare the persisted(saved) credentials with the available brokers
             * Case 1: Persisted credentials matches the available brokers, do not fetch the associated
             *         broker remote credential from cloud.
             * Case 2: Adds the persisted credentials from remote creds and remove the available
             *         brokers from the list, don't make cloud call to fetch this credential.
             */
            for (RemoteCredentialModel credential : remoteCredentials) {
                for (BrokerModel brokerModel : availableBrokers) {
                    // Both the broker identifier and the ETag must match. For example, available
                    // brokers A/e1 and B/e2 with a saved A/e1 reuse A and fetch only B, while a
                    // saved A/e0 is neither reused nor returned.
                    boolean areSame = brokerModel.getBrokerIdentifier().equals(credential.getBrokerId())
                            && brokerModel.getETag().equals(credential.getETag());

                    if (areSame) {
                        // A saved credential is added once for each available broker it matches.
                        remoteCredentialList.add(credential);
                        remoteBrokers.remove(brokerModel);
                    }
                }
            }
        }

        DeviceModel deviceModelMac = new DeviceModel();
        // The request device carries only the MAC address plus the signing requests attached
        // below.
        deviceModelMac.setMacAddress(deviceModel.getMacAddress());

        PrivateKey privateKey = null;
        //Generate Key Pair
        KeyPair keyPair = null;
        try {
            // One key pair serves the local request, every broker request and the conversion of
            // returned credentials. If generation throws NoSuchAlgorithmException, keyPair and
            // privateKey stay null and no signing requests are built.
            keyPair = SecurityUtils.generateASK();
            privateKey = keyPair.getPrivate();
        } catch (NoSuchAlgorithmException e) {
            AppLog.e(TAG, "error generating key", e);
        }


        //generating CSR
        if (fetchLocal) {
            try {
                if (keyPair != null) {
                    String csr = PairingHelper.generateCSR(keyPair);
                    // The local access certificate is requested only by attaching this signing
                    // request to the request device.
                    deviceModelMac.setLocalAccessCert(new CertificateModel().setCSR(new PemModel(csr)));
                    AppLog.i(TAG, "setting local certs");
                } else {
                    AppLog.i(TAG, "Unable to generate CSR");
                }
            } catch (OperatorCreationException | IOException e) {
                // A failure here is logged and the fetch continues without requesting a local
                // certificate.
                LutLog.e(TAG, "error generating CSR", e);
            }
        }

        // The cloud call, and with it the saving of the local certificate, happens only when at
        // least one broker was not matched by a saved credential.
        if (!CommonUtils.isNullOrEmpty(remoteBrokers)) {

            List<BrokerModel> brokerModels = new ArrayList<>(remoteBrokers.size());
            for (BrokerModel availableBroker : remoteBrokers) {
                try {
                    CertificateModel clientCSR = null;

                    if (availableBroker.getClientCertificateModel() != null) {
                        PemSubjectModel subjectModel = availableBroker.getClientCertificateModel().getSubject();
                        // A signing request is built only when the broker names a certificate
                        // subject and a key pair exists; otherwise the broker is sent with a null
                        // request.
                        if (subjectModel != null && keyPair != null) {
                            clientCSR = getCSRCertificateModel(subjectModel, keyPair);
                        }
                    }

                    brokerModels.add(new BrokerModel(availableBroker.getBrokerIdentifier(), clientCSR));

                } catch (OperatorCreationException | IOException e) {
                    // On this path, a broker whose signing request fails is left out of the
                    // request entirely.
                    LutLog.i(TAG, "Failed to generate the CSR, moving on to next broker", e);
                }
            }

            deviceModelMac.setProvisionedBrokers(brokerModels);

            //Fetch credentials from the remote source.
            List<DeviceModel> devices = Collections.singletonList(deviceModelMac);
            // Every unmatched broker is sent in one request for the single device.
            AuthorizationResponseModel response = DeviceLoginCommunicatorManager.getCommunicator().fetchCredentials(accessToken, devices);
            DeviceModel fetchedCredDevice = response.getDevices().get(0);
            List<BrokerModel> credentialList = fetchedCredDevice.getProvisionedBrokers();

            AppLog.i(TAG, "Remote Credentials fetched successfully");

            for (BrokerModel credential : credentialList) {
                RemoteCredentialModel creds = CloudRemoteCredToDaoConverter.toDao(credential, privateKey);
                // Brokers for which the converter returns null are skipped.
                if (creds != null) {
                    remoteCredentialList.add(creds);
                }
            }

            CertificateModel localAccessCertModel = fetchedCredDevice.getLocalAccessCert();
            CertificateModel roobKModel = fetchedCredDevice.getRoobk();

            //Chain the local access certificate followed by the roobK certificate
            if (roobKModel != null && localAccessCertModel != null) {

                // Both certificates must be present; the two PEM strings are joined directly, with
                // no separator added here.
                String cert = localAccessCertModel.getSignedByRoobKPem().getPem() + roobKModel.getSignedByLoobKPem().getPem();

                if (keyPair != null) {
                    // Stored with an empty second argument, the generated private key and the MAC
                    // address passed in.
                    ProcessorSystemPreferences.saveSecureCertificates(cert, "", keyPair.getPrivate(), macAddress);
                } else {
                    AppLog.i(TAG, "Unable to generate ASK");
                }
            }
        }

        // Reused saved credentials come first, followed by freshly fetched ones in response order.
        return remoteCredentialList;
    }

    /**
     * Fetches credentials with a one-time security code instead of an access token, returning the
     * device's MAC address paired with the credentials. Unlike the token path, it does not filter
     * broker types, reuse saved credentials or request a local certificate.
     */
    public static Pair<String, List<RemoteCredentialModel>> fetchRemoteCredentialsUsingOTP(final String securityCode)
            throws ProcessingException, AuthorizationException {

        // A null or empty code fails with UnAuthorized before any network call.
        if (CommonUtils.isNullOrEmpty(securityCode)) {
            AppLog.i(TAG, "Found unexpected otp code while fetching Remote Credentials.");
            throw new AuthorizationException(AuthorizationErrorEnum.UnAuthorized);
        }

        String macAddress;

        //Get list of available brokers for the working system.
        AuthorizationResponseModel availableBrokerResponse = DeviceLoginCommunicatorManager.getCommunicator().getAvailableBrokersUsingOTP(securityCode);
        DeviceModel device = availableBrokerResponse.getDevices().get(0);
        List<BrokerModel> availableBrokers = device.getAvailableBrokers();
        // The MAC address comes from the first returned device and becomes the first half of the
        // result.
        macAddress = device.getMacAddress();

        //Create a dummy device model to be passed in cloud request. This device will not be used
        //or persisted any further.
        DeviceModel localDeviceModel = new DeviceModel();
        localDeviceModel.setMacAddress(device.getMacAddress());

        List<BrokerModel> brokerModelsWithClientCSR = new ArrayList<>(availableBrokers.size());
        PrivateKey privateKey = null;

        //Generate Key Pair
        KeyPair keyPair = null;
        // If this throws NoSuchAlgorithmException, no signing requests are built and conversion
        // below receives a null private key.
        try {
            keyPair = SecurityUtils.generateASK();
            privateKey = keyPair.getPrivate();
        } catch (NoSuchAlgorithmException e) {
            AppLog.e(TAG, "error generating key", e);
        }

        // Every available broker is sent; one whose signing request fails is still added below
        // with a null request.
        for (BrokerModel availableBroker : availableBrokers) {
            CertificateModel clientCSR = null;

            try {
                if (availableBroker.getClientCertificateModel() != null) {

                    PemSubjectModel subjectModel = availableBroker.getClientCertificateModel().getSubject();
                    if (subjectModel != null && keyPair != null) {
                        clientCSR = getCSRCertificateModel(subjectModel, keyPair);
                    }
                }

            } catch (OperatorCreationException | IOException e) {
                LutLog.i(TAG, "Failed to generate the CSR, moving on to next broker", e);
            }

            brokerModelsWithClientCSR.add(new BrokerModel(availableBroker.getBrokerIdentifier(), clientCSR));
        }

        localDeviceModel.setProvisionedBrokers(brokerModelsWithClientCSR);

        //Fetch credentials from the remote source.
        List<DeviceModel> devices = Collections.singletonList(localDeviceModel);
        AuthorizationResponseModel response = DeviceLoginCommunicatorManager.getCommunicator().fetchCredentialsUsingOTP(securityCode, devices);

        AppLog.i(TAG, "Remote Credentials fetched successfully");
        DeviceModel fetchedCredDevice = response.getDevices().get(0);

        List<BrokerModel> provisionedBrokers = fetchedCredDevice.getProvisionedBrokers();

        //Parse all the credentials out of the response.
        List<RemoteCredentialModel> remoteCredentialList = new ArrayList<>();
        for (BrokerModel provisionedBroker : provisionedBrokers) {
            // Null results from the converter are skipped.
            RemoteCredentialModel certificates = CloudRemoteCredToDaoConverter.toDao(provisionedBroker, privateKey);
            if (certificates != null) {
                remoteCredentialList.add(certificates);
            }
        }
        return new Pair<>(macAddress, remoteCredentialList);
    }

    /**
     * Package-visible; it mutates the given list, which must support removal through its iterator.
     */
    static void filterBrokers(List<BrokerModel> availableBrokers) {
        Iterator<BrokerModel> iterator = availableBrokers.iterator();
        while (iterator.hasNext()) {
            BrokerModel brokerModel = iterator.next();
            // The broker's MQTT type is converted to the app's enum, and only entries that come
            // out as UNKNOWN are removed.
            CustomBrokerTypeEnum brokerType = CustomBrokerTypeConverter.toDaoEnum(brokerModel.getMQTTParameterModel().getBrokerType());
            if (brokerType == CustomBrokerTypeEnum.UNKNOWN) {
                iterator.remove();
            }
        }
    }

    /**
     * Builds a PEM-encoded signing request for the key pair, with a subject that mirrors the
     * subject the broker asks for.
     */
    private static CertificateModel getCSRCertificateModel(PemSubjectModel subjectModel, KeyPair keyPair)
            throws IOException, OperatorCreationException {
        String CN = subjectModel.getCommonName();
        // Each multi-valued subject field is turned into one string, using ", " as the separator.
        String C = CommonUtils.toString(subjectModel.getCountry(), ", ");
        String O = CommonUtils.toString(subjectModel.getOrganization(), ", ");
        String OU = CommonUtils.toString(subjectModel.getOrganizationalUnit(), ", ");
        String L = CommonUtils.toString(subjectModel.getLocality(), ", ");
        String S = CommonUtils.toString(subjectModel.getProvince(), ", ");
        String STREET = CommonUtils.toString(subjectModel.getStreetAddress(), ", ");
        String POSTCODE = CommonUtils.toString(subjectModel.getPostalCode(), ", ");

        // A missing common name throws NullPointerException, which the callers' catch blocks do
        // not handle, so it ends the whole fetch.
        Objects.requireNonNull(CN);
        String csr = SecurityUtils.getPemFromCSR(SecurityUtils.generateCertificateSigningRequest(keyPair, CN, C,
                O, OU, L, S, STREET, POSTCODE));

        CertificateModel clientCertificateModel = new CertificateModel();
        clientCertificateModel.setCSR(new PemModel(csr));

        return clientCertificateModel;
    }
}
