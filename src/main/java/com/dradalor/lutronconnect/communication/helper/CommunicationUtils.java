/*
 * Turns stored remote credentials into client objects paired with their MQTT connection
 * parameters, grouped by priority. getRemoteClientAndConnectionParams walks each credential and
 * each of its broker URLs. It picks the client type from the broker type and calls
 * getMappedDualConnectionParams. That method looks up the LIP and LEAP topics, builds an optional
 * certificate KeyStore, applies the AWS suffix and produces one parameter set per protocol. The
 * result has the SparseArray shape that PriorityRemoteConnectionHelper.getFastestClient takes. The
 * class holds no state and all its methods are static.
 */
package com.dradalor.lutronconnect.communication.helper;

import android.util.Pair;
import android.util.SparseArray;

import com.dradalor.logginglib.LutLog;
import com.dradalor.lutronconnect.common.customtype.CustomBrokerTypeEnum;
import com.dradalor.lutronconnect.common.customtype.CustomTopicProtocolEnum;
import com.dradalor.lutronconnect.common.persistence.model.RemoteBrokerModel;
import com.dradalor.lutronconnect.common.persistence.model.RemoteClientTopic;
import com.dradalor.lutronconnect.common.persistence.model.RemoteCredentialModel;
import com.dradalor.lutronconnect.communication.client.BaseDualConnectionClient;
import com.dradalor.lutronconnect.communication.client.MQTTClientWrapper;
import com.dradalor.lutronconnect.communication.client.RemoteConnection;
import com.dradalor.lutronconnect.communication.model.DualMQTTConnectionParams;
import com.dradalor.networkclient.clients.connectionparams.MQTTConnectionParams;
import com.dradalor.sharedutils.CollectionFilter;
import com.dradalor.sharedutils.SecurityUtils;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides helper methods for various communication utilities
 */
public class CommunicationUtils {

    private static final String LOGGER_TAG = CommunicationUtils.class.getSimpleName();

    //Local constants
    private static final String CLIENT_CERT_ALIAS = "ClientCert";
    /**
     * Package-private, so other code in this package can read it; appended with its leading slash
     * to the client ID and topics for AWS brokers.
     */
    static final String AWS_CONNECTION_COMPONENT_SUFFIX = "/dradalorConnect";

    //Prevent construction
    private CommunicationUtils() {}

    /**
     * Returns RemoteClient and connection params based on incoming credentials
     */
    public static SparseArray<List<Pair<BaseDualConnectionClient, DualMQTTConnectionParams>>> getRemoteClientAndConnectionParams(final List<RemoteCredentialModel> credentialModels) {
        // Keyed by credential priority; SparseArray keeps its keys in ascending order, which is
        // the order keyAt later walks. Empty input yields an empty array.
        final SparseArray<List<Pair<BaseDualConnectionClient, DualMQTTConnectionParams>>> clients = new SparseArray<List<Pair<BaseDualConnectionClient, DualMQTTConnectionParams>>>();
        for (final RemoteCredentialModel credential : credentialModels) {
            // Fetched once per credential, so credentials sharing a priority append to one list;
            // for example, two priority-1 credentials with two and one broker URLs give key 1
            // three pairs.
            List<Pair<BaseDualConnectionClient, DualMQTTConnectionParams>> remoteClientList = clients.get(credential.getPriority());
            // Each broker URL gets its own new client instance, so no client is shared between
            // pairs. A credential with no broker URLs adds nothing, not even an empty list for its
            // priority.
            for (RemoteBrokerModel brokerConnectionUrl : credential.getBrokerUrls()) {
                BaseDualConnectionClient remoteClient;
                // AWS brokers get a RemoteConnection wrapped in MQTTClientWrapper; every other
                // broker type uses a bare RemoteConnection.
                if (credential.getBrokerTypeEnum() == CustomBrokerTypeEnum.AWS) {
                    remoteClient = new MQTTClientWrapper(new RemoteConnection());
                } else {
                    remoteClient = new RemoteConnection();
                }
                final Pair<BaseDualConnectionClient, DualMQTTConnectionParams> clientAndParams = new Pair<>(remoteClient, getMappedDualConnectionParams(credential, brokerConnectionUrl, credential.getBrokerTypeEnum()));
                // The list is created on the first broker, so every priority present maps to a
                // non-empty list, which getFastestClient relies on when sizing its thread pool.
                if (remoteClientList == null) {
                    remoteClientList = new ArrayList<>();
                    remoteClientList.add(clientAndParams);
                    clients.put(credential.getPriority(), remoteClientList);
                } else {
                    remoteClientList.add(clientAndParams);
                    clients.put(credential.getPriority(), remoteClientList);
                }
            }
        }
        return clients;
    }

    /**
     * Maps the credential topics and broker to dual connection params
     */
    static DualMQTTConnectionParams getMappedDualConnectionParams(final RemoteCredentialModel credentialModel, final RemoteBrokerModel brokerConnectionUrl, CustomBrokerTypeEnum brokerType) {
        String lipClientTopicRequest;
        String lipClientTopicResponse;
        String leapClientTopicRequest;
        String leapClientTopicResponse;

        // Not final because the AWS branch below extends it.
        String clientID = credentialModel.getClientId();
        // Both lookups need a matching topic in the credential; see getTopic.
        final RemoteClientTopic lipClientTopic = getTopic(CustomTopicProtocolEnum.LIP, credentialModel.getTopics());
        final RemoteClientTopic leapClientTopic = getTopic(CustomTopicProtocolEnum.LEAP, credentialModel.getTopics());
        // Null when the credential has no client certificate, which later selects username and
        // password authentication.
        final KeyStore keyStore = getRemoteKeystore(credentialModel);

        // The names cross here and again when the params are built: the leap* variables hold the
        // LIP topic's strings and go into lipConnectionParams, so the LIP params end up with the
        // LIP topic's response and request, and the LEAP params with the LEAP topic's.
        lipClientTopicRequest = leapClientTopic.getRequestTopic();
        lipClientTopicResponse = leapClientTopic.getResponseTopic();

        leapClientTopicRequest = lipClientTopic.getRequestTopic();
        leapClientTopicResponse = lipClientTopic.getResponseTopic();

        //check if this is a connection to AWS
        if (brokerType == CustomBrokerTypeEnum.AWS) {
            //if yes, make the client and topic extended
            clientID = clientID + AWS_CONNECTION_COMPONENT_SUFFIX;
            // On AWS both the client ID and all four topics carry the suffix. For example, client
            // "abc" becomes "abc/dradalorConnect".
            lipClientTopicRequest = lipClientTopicRequest + AWS_CONNECTION_COMPONENT_SUFFIX;
            lipClientTopicResponse = lipClientTopicResponse + AWS_CONNECTION_COMPONENT_SUFFIX;
            leapClientTopicRequest = leapClientTopicRequest + AWS_CONNECTION_COMPONENT_SUFFIX;
            leapClientTopicResponse = leapClientTopicResponse + AWS_CONNECTION_COMPONENT_SUFFIX;
        }

        final MQTTConnectionParams lipConnectionParams;
        final MQTTConnectionParams leapConnectionParams;
        // With a KeyStore the constructor takes the password but no username; without one,
        // username and password are both passed. The response topic precedes the request topic in
        // both forms.
        if (keyStore != null) {
            lipConnectionParams = new MQTTConnectionParams(clientID, credentialModel.getPassword(), leapClientTopicResponse, leapClientTopicRequest, keyStore);
            leapConnectionParams = new MQTTConnectionParams(clientID, credentialModel.getPassword(), lipClientTopicResponse, lipClientTopicRequest, keyStore);
        } else {
            lipConnectionParams = new MQTTConnectionParams(clientID, credentialModel.getUsername(), credentialModel.getPassword(), leapClientTopicResponse, leapClientTopicRequest);
            leapConnectionParams = new MQTTConnectionParams(clientID, credentialModel.getUsername(), credentialModel.getPassword(), lipClientTopicResponse, lipClientTopicRequest);
        }
        // Both param sets get the same host and port from this broker entry, so connecting with
        // either set's URL reaches the same broker.
        lipConnectionParams.setPort(brokerConnectionUrl.getPort());
        lipConnectionParams.setUrl(brokerConnectionUrl.getHostName());
        leapConnectionParams.setPort(brokerConnectionUrl.getPort());
        leapConnectionParams.setUrl(brokerConnectionUrl.getHostName());
        return new DualMQTTConnectionParams(lipConnectionParams, leapConnectionParams);
    }

    /**
     * Returns the first topic of the given protocol type
     **/
    private static RemoteClientTopic getTopic(final CustomTopicProtocolEnum topicType, List<RemoteClientTopic> topics) {
        // Takes the first match in the filtered iteration order; if no topic has that protocol,
        // next() throws NoSuchElementException under the Iterator contract, so each credential
        // needs both a LIP and a LEAP topic.
        return CollectionFilter.filter(topics, remoteClientTopic -> remoteClientTopic.getTopicProtocolEnum() == topicType).iterator().next();
    }

    /**
     * Converts the cloud stored client certificates from PEM format to a Remote KeyStore
     */
    private static KeyStore getRemoteKeystore(final RemoteCredentialModel credentialModel) {
        KeyStore keyStore = null;
        try {
            // A missing certificate is the password-login case, so null is returned before any
            // KeyStore work.
            if (credentialModel.getClientCertificate() == null) {
                return null;
            }
            // BKS is the Bouncy Castle keystore type available on Android.
            keyStore = KeyStore.getInstance("BKS");
            // load(null) creates an empty store; setKeyEntry on a KeyStore that was never loaded
            // throws KeyStoreException.
            keyStore.load(null);
            final Certificate[] certificates = SecurityUtils.getMultipleCertificatesFromPem(credentialModel.getClientCertificate());
            // The private key and every certificate parsed from the PEM go under one alias with a
            // null entry password.
            keyStore.setKeyEntry(CLIENT_CERT_ALIAS, credentialModel.getPrivateKey(), null, certificates);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            // Errors are only logged; the method then returns whatever keyStore holds, which is
            // null if getInstance failed and the created store otherwise.
            LutLog.e(LOGGER_TAG, e.getMessage());
        }
        return keyStore;
    }
}
