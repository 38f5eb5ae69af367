/*
 * Converts a cloud broker description and a private key into the persisted remote credential
 * model. toDao first joins the leaf and chain certificate PEMs and reads the root of trust. It
 * then strips port-443 URLs from the broker's own URL list through filterBrokerUrls, which changes
 * that list in place. Next it builds request/response topic pairs according to the broker type,
 * and maps each remaining URL through the single-URL toDao, keeping only URLs with a known scheme.
 * The credential is created only when the filtered URL list is non-empty; otherwise null is
 * returned.
 */
package com.dradalor.lutronconnect.dao.converter;

import com.dradalor.cloudthings.enums.MQTTBrokerTypeEnum;
import com.dradalor.cloudthings.models.AWSClientTopics;
import com.dradalor.cloudthings.models.AWSRequestResponseTopic;
import com.dradalor.cloudthings.models.AwsIOTCoreBrokerParameters;
import com.dradalor.cloudthings.models.BrokerModel;
import com.dradalor.cloudthings.models.CertificateModel;
import com.dradalor.cloudthings.models.MQTTParameterModel;
import com.dradalor.cloudthings.models.PemModel;
import com.dradalor.cloudthings.models.UrlModel;
import com.dradalor.cloudthings.models.XivelyBrokerParameters;
import com.dradalor.logginglib.LutLog;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.customtype.CustomTopicProtocolEnum;
import com.dradalor.lutronconnect.common.customtype.CustomUrlSchemeEnum;
import com.dradalor.lutronconnect.common.persistence.model.RemoteBrokerModel;
import com.dradalor.lutronconnect.common.persistence.model.RemoteClientTopic;
import com.dradalor.lutronconnect.common.persistence.model.RemoteCredentialModel;
import com.dradalor.lutronconnect.propertyconverter.CustomBrokerTypeConverter;
import com.dradalor.lutronconnect.propertyconverter.CustomUrlSchemeConverter;
import com.dradalor.sharedutils.CommonUtils;

import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CloudRemoteCredToDaoConverter {
    private static final String LOGGER_TAG = "CloudRemoteCredToDaoConverter";

    /**
     * Appended to both Xively topics to derive the LEAP pair from the single pair Xively supplies;
     * e.g. request topic "a/b" becomes "a/b/LEAP".
     */
    public static final String XIVELY_LEAP_TOPIC_SUFFIX = "/LEAP";

    /**
     * Returns null when the broker has no URLs, or when every URL was on port 443, so callers must
     * handle a null result. The private key is passed through unchanged into the model.
     */
    public static RemoteCredentialModel toDao(final BrokerModel brokerModel, final PrivateKey privateKey) {
        final MQTTParameterModel mqttParameterModel = brokerModel.getMQTTParameterModel();

        // Get certificate in pem format
        final CertificateModel clientCertificateModel = brokerModel.getClientCertificateModel();
        // The leaf PEM comes first and the chain PEM is appended directly with no separator, so
        // the stored string is the leaf followed by its chain. With no certificate model, the
        // value stays null.
        String pemCertString = clientCertificateModel != null ? clientCertificateModel.getLeafPem().getPem() : null;
        if (clientCertificateModel != null && clientCertificateModel.getChainPem() != null) {
            pemCertString += clientCertificateModel.getChainPem().getPem();
        }

        // Extract Broker Root of Trust
        final PemModel rootOfTrusModel = brokerModel.getRootOfTrust();
        String brokerRootOfTrust = rootOfTrusModel != null ? rootOfTrusModel.getPem() : null;

        final List<UrlModel> brokerUrlModels = brokerModel.getUrls();

        // Filter port 443
        if (brokerUrlModels != null) {
            // This runs before the emptiness check below, so a broker whose only URL is on port
            // 443 produces no credential at all.
            filterBrokerUrls(brokerUrlModels);
        }

        // The list stays empty when the broker type is neither AWS nor Xively, or when that type's
        // parameters are null; the credential is still built with the empty list.
        final List<RemoteClientTopic> clientTopicModels = new ArrayList<>();
        if (MQTTBrokerTypeEnum.aws_iot_core_mqtt_broker == brokerModel.getMQTTParameterModel().getBrokerType()) {
            final AwsIOTCoreBrokerParameters awsIOTCoreBrokerParameters = brokerModel.getMQTTParameterModel().getAwsBrokerParameters();

            if (awsIOTCoreBrokerParameters != null) {
                final AWSClientTopics awsClientTopics = awsIOTCoreBrokerParameters.getClientTopic();

                // Each protocol pair is added only when present, so an AWS broker yields zero, one
                // or two topics.
                final AWSRequestResponseTopic leapClientTopics = awsClientTopics.getLeapRequestResponseTopic();
                if (leapClientTopics != null) {
                    clientTopicModels.add(new RemoteClientTopic(CustomTopicProtocolEnum.LEAP,
                            leapClientTopics.getRequestTopic(), leapClientTopics.getResponseTopic()));
                }

                final AWSRequestResponseTopic lipClientTopics = awsClientTopics.getLipRequestResponseTopic();
                if (lipClientTopics != null) {
                    clientTopicModels.add(new RemoteClientTopic(CustomTopicProtocolEnum.LIP,
                            lipClientTopics.getRequestTopic(), lipClientTopics.getResponseTopic()));
                }
            }
        } else if(MQTTBrokerTypeEnum.xively_mqtt_broker == brokerModel.getMQTTParameterModel().getBrokerType()) {
            final XivelyBrokerParameters xivelyBrokerParameters = brokerModel.getMQTTParameterModel().getXivelyBrokerParameters();

            if (xivelyBrokerParameters != null) {
                final String requestTopic = xivelyBrokerParameters.getRequestTopic();
                final String responseTopic = xivelyBrokerParameters.getResponseTopic();

                // The same pair is stored for LIP as is and reused for LEAP with the suffix added,
                // so this branch always adds exactly two entries.
                clientTopicModels.add(new RemoteClientTopic(CustomTopicProtocolEnum.LIP, requestTopic, responseTopic));

                clientTopicModels.add(new RemoteClientTopic(CustomTopicProtocolEnum.LEAP,
                        requestTopic + XIVELY_LEAP_TOPIC_SUFFIX,
                        responseTopic + XIVELY_LEAP_TOPIC_SUFFIX));
            }
        } else {
            // Processing continues after logging; only the topic list is affected, and the
            // credential can still be created.
            LutLog.e(LOGGER_TAG, "Unknown broker type");
        }

        RemoteCredentialModel remoteCredentialDao = null;
        // The check sees the list after port-443 filtering, so an empty list here covers both a
        // broker without URLs and one that had only port-443 URLs.
        if (!CommonUtils.isNullOrEmpty(brokerUrlModels)) {
            final List<RemoteBrokerModel> remoteBrokerModels = new ArrayList<>();
            for (final UrlModel brokerUrlModel : brokerUrlModels) {
                RemoteBrokerModel remoteBrokerModel = toDao(brokerUrlModel);
                // URLs whose scheme converts to UNKNOWN are dropped. The broker list can therefore
                // end up empty even though the URL list was not, and the credential is still
                // created in that case.
                if(remoteBrokerModel.getUrlSchemeEnum() != CustomUrlSchemeEnum.UNKNOWN) {
                    remoteBrokerModels.add(remoteBrokerModel);
                }
            }

            remoteCredentialDao = new RemoteCredentialModel(brokerModel.getBrokerIdentifier(), brokerModel.getPriority(),
                    brokerModel.getETag(), remoteBrokerModels, mqttParameterModel.getClientIdentifier(),
                    mqttParameterModel.getUsername(), mqttParameterModel.getPassword(),
                    CustomBrokerTypeConverter.toDaoEnum(mqttParameterModel.getBrokerType()),
                    pemCertString, brokerRootOfTrust, clientTopicModels, privateKey);
        } else {
            AppLog.i(LOGGER_TAG,  "Remote credential is incomplete for " + brokerModel.getBrokerIdentifier());
        }
        return remoteCredentialDao;
    }

    /**
     * Copies the host and port one to one. The scheme goes through CustomUrlSchemeConverter, which
     * is where UNKNOWN can come from.
     */
    private static RemoteBrokerModel toDao(final UrlModel brokerUrl) {
        final RemoteBrokerModel remoteBrokerDao = new RemoteBrokerModel(CustomUrlSchemeConverter.toDaoEnum(brokerUrl.getScheme()),
                brokerUrl.getHostName(), brokerUrl.getPort());
        return remoteBrokerDao;
    }


    /**
     * Removes every URL on port 443 in place, so the caller's list is changed and the same list is
     * later converted to broker models. The list must therefore be mutable. A null list is not
     * handled here, so the caller skips filtering when the list is null.
     */
    static void filterBrokerUrls(final List<UrlModel> urls) {
        final Iterator<UrlModel> urlModelIterator = urls.iterator();
        while (urlModelIterator.hasNext()) {
            final UrlModel urlModel = urlModelIterator.next();
            // Only the port is compared; e.g. a list with ports 8883 and 443 keeps just the 8883
            // entry.
            if (443 == urlModel.getPort()) {
                urlModelIterator.remove();
            }
        }
    }
}
