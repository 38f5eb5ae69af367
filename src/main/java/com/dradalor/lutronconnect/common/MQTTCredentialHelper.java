/*
 * Credential rows are stored and read back for a system, with their broker host and client topic
 * rows hanging off each credential by its row id. saveCredentials deletes the system's rows and
 * then inserts each credential followed by its hosts and topics, all in one transaction.
 * getCredentials queries the credential rows in priority order and runs one host query and one
 * topic query for each row. Saving and reading must be given the same PropertyConverter, since the
 * stored bytes are whatever it produced. Every nullable string goes through encrypt or decrypt,
 * which pass null through rather than converting it.
 */
package com.dradalor.lutronconnect.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradalor.logginglib.LutLog;
import com.dradalor.lutronconnect.common.customtype.CustomBrokerTypeEnum;
import com.dradalor.lutronconnect.common.customtype.CustomTopicProtocolEnum;
import com.dradalor.lutronconnect.common.persistence.model.RemoteBrokerModel;
import com.dradalor.lutronconnect.common.persistence.model.RemoteClientTopic;
import com.dradalor.lutronconnect.common.persistence.model.RemoteCredentialModel;
import com.dradalor.lutronconnect.propertyconverter.CustomBrokerTypeConverter;
import com.dradalor.lutronconnect.propertyconverter.CustomUrlSchemeConverter;
import com.dradalor.lutronconnect.propertyconverter.PrivateKeyCrypticConverter;
import com.dradalor.lutronconnect.propertyconverter.PropertyConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes a system's remote (MQTT) credentials in the three tables DbHelper creates in
 * addRemoteCredentialsTable: one credential row per broker, with its broker hosts and client
 * topics in child rows. As in DbHelper's multi broker migration, the BLOB columns and the client
 * identifier hold the converter's output, not plain text; the private key goes through
 * {@link PrivateKeyCrypticConverter}.
 */
class MQTTCredentialHelper {

    private static final String LOGGER_TAG = MQTTCredentialHelper.class.getSimpleName();

    private MQTTCredentialHelper() {
    }

    /**
     * Replaces the credentials stored for the system with the given ones. A null or empty list
     * leaves the system with none.
     */
    static void saveCredentials(final SQLiteDatabase database, final int systemId,
            final List<RemoteCredentialModel> credentials,
            final PropertyConverter<String, byte[]> propertyConverter) {
        final CustomBrokerTypeConverter brokerTypeConverter = new CustomBrokerTypeConverter();
        final CustomUrlSchemeConverter urlSchemeConverter = new CustomUrlSchemeConverter();
        final PrivateKeyCrypticConverter privateKeyConverter = new PrivateKeyCrypticConverter();

        // The delete and every insert commit together. If anything throws before
        // setTransactionSuccessful, endTransaction rolls back, and the system keeps the
        // credentials it had before the call.
        database.beginTransaction();
        try {
            // Host and topic rows go with their credential through ON DELETE CASCADE.
            clearCredentialsOfSystem(database, systemId);

            // With a null list, only the delete above runs. An empty list runs the same delete
            // with an empty loop.
            if (credentials != null) {
                for (RemoteCredentialModel credential : credentials) {
                    ContentValues credentialValues = new ContentValues();
                    credentialValues.put(DbHelper.sys_id, systemId);
                    // The broker identifier is the one string column stored as it is, not through
                    // the converter. getCredentials reads it back with getString.
                    credentialValues.put(DbHelper.col_mqtt_credential_broker_identifier, credential.getBrokerId());
                    credentialValues.put(DbHelper.col_mqtt_credential_broker_type,
                            brokerTypeConverter.convertToDatabaseValue(credential.getBrokerTypeEnum()));
                    credentialValues.put(DbHelper.col_mqtt_credential_client_certificate,
                            encrypt(propertyConverter, credential.getClientCertificate()));
                    credentialValues.put(DbHelper.col_mqtt_credential_root_certificate,
                            encrypt(propertyConverter, credential.getRootCertificate()));
                    credentialValues.put(DbHelper.col_mqtt_credential_username,
                            encrypt(propertyConverter, credential.getUsername()));
                    credentialValues.put(DbHelper.col_mqtt_credential_password,
                            encrypt(propertyConverter, credential.getPassword()));
                    // Priority is kept as a plain integer because getCredentials sorts on it in
                    // SQL.
                    credentialValues.put(DbHelper.col_mqtt_credential_priority, credential.getPriority());
                    credentialValues.put(DbHelper.col_mqtt_credential_client_identifier,
                            encrypt(propertyConverter, credential.getClientId()));
                    credentialValues.put(DbHelper.col_etag, encrypt(propertyConverter, credential.getETag()));
                    // The private key uses its own converter rather than propertyConverter, so it
                    // needs its own null check. The encrypt helper only handles propertyConverter.
                    credentialValues.put(DbHelper.col_mqtt_credential_private_key, credential.getPrivateKey() == null
                            ? null : privateKeyConverter.convertToDatabaseValue(credential.getPrivateKey()));
                    // The new row id becomes the foreign key of the host and topic rows below, so
                    // those can only be inserted after this row.
                    long credentialId = database.insert(DbHelper.table_mqtt_credential, null, credentialValues);

                    if (credential.getBrokerUrls() != null) {
                        for (RemoteBrokerModel broker : credential.getBrokerUrls()) {
                            ContentValues hostValues = new ContentValues();
                            hostValues.put(DbHelper.col_mqtt_credential_id, credentialId);
                            hostValues.put(DbHelper.col_remote_broker_host_name,
                                    encrypt(propertyConverter, broker.getHostName()));
                            hostValues.put(DbHelper.col_remote_broker_host_scheme,
                                    urlSchemeConverter.convertToDatabaseValue(broker.getUrlSchemeEnum()));
                            // The port stays a plain integer, unlike the host name.
                            hostValues.put(DbHelper.col_remote_broker_host_port, broker.getPort());
                            database.insert(DbHelper.table_remote_broker_host, null, hostValues);
                        }
                    }

                    if (credential.getTopics() != null) {
                        for (RemoteClientTopic topic : credential.getTopics()) {
                            ContentValues topicValues = new ContentValues();
                            topicValues.put(DbHelper.col_mqtt_credential_id, credentialId);
                            // A topic without a protocol is stored with UNKNOWN's id. getTopics
                            // turns that id, and any id no constant matches, back into UNKNOWN, so
                            // a read never yields a null protocol.
                            topicValues.put(DbHelper.col_mqtt_client_topic_protocol, topic.getTopicProtocolEnum() == null
                                    ? CustomTopicProtocolEnum.UNKNOWN.getId() : topic.getTopicProtocolEnum().getId());
                            topicValues.put(DbHelper.col_mqtt_client_topic_request,
                                    encrypt(propertyConverter, topic.getRequestTopic()));
                            topicValues.put(DbHelper.col_mqtt_client_topic_response,
                                    encrypt(propertyConverter, topic.getResponseTopic()));
                            database.insert(DbHelper.table_mqtt_client_topic, null, topicValues);
                        }
                    }
                }
            }
            // Without this call, endTransaction discards the delete and all the inserts.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the credentials stored for the system, lowest priority value first; an empty list
     * when there are none.
     */
    static List<RemoteCredentialModel> getCredentials(final SQLiteDatabase database, final int systemId,
            final PropertyConverter<String, byte[]> propertyConverter) {
        final CustomBrokerTypeConverter brokerTypeConverter = new CustomBrokerTypeConverter();
        final PrivateKeyCrypticConverter privateKeyConverter = new PrivateKeyCrypticConverter();
        List<RemoteCredentialModel> credentials = new ArrayList<>();

        // Rows sort by priority and then by row id, so equal priorities come back in insertion
        // order. For example, ids 10, 11 and 12 with priorities 2, 1 and 1 come back as 11, 12,
        // 10.
        try (Cursor c = database.rawQuery("select * from " + DbHelper.table_mqtt_credential + " where "
                + DbHelper.sys_id + "=? order by " + DbHelper.col_mqtt_credential_priority + ", "
                + DbHelper.col_id, new String[]{String.valueOf(systemId)})) {
            while (c.moveToNext()) {
                // The child queries run while this cursor is still open, so N credentials cost 1 +
                // 2N queries.
                long credentialId = c.getLong(c.getColumnIndexOrThrow(DbHelper.col_id));
                int brokerTypeIndex = c.getColumnIndexOrThrow(DbHelper.col_mqtt_credential_broker_type);
                // A NULL broker type goes to the converter as null instead of the 0 that getInt
                // would give.
                CustomBrokerTypeEnum brokerType = brokerTypeConverter.convertToPropertyValue(
                        c.isNull(brokerTypeIndex) ? null : c.getInt(brokerTypeIndex));
                // The private key bytes are read raw here. They go through privateKeyConverter
                // only when not null, mirroring how they were stored.
                byte[] privateKey = c.getBlob(c.getColumnIndexOrThrow(DbHelper.col_mqtt_credential_private_key));

                credentials.add(new RemoteCredentialModel(
                        c.getString(c.getColumnIndexOrThrow(DbHelper.col_mqtt_credential_broker_identifier)),
                        c.getInt(c.getColumnIndexOrThrow(DbHelper.col_mqtt_credential_priority)),
                        decrypt(propertyConverter, c, DbHelper.col_etag),
                        getBrokers(database, credentialId, propertyConverter),
                        decrypt(propertyConverter, c, DbHelper.col_mqtt_credential_client_identifier),
                        decrypt(propertyConverter, c, DbHelper.col_mqtt_credential_username),
                        decrypt(propertyConverter, c, DbHelper.col_mqtt_credential_password),
                        brokerType,
                        decrypt(propertyConverter, c, DbHelper.col_mqtt_credential_client_certificate),
                        decrypt(propertyConverter, c, DbHelper.col_mqtt_credential_root_certificate),
                        getTopics(database, credentialId, propertyConverter),
                        privateKey == null ? null : privateKeyConverter.convertToEntityProperty(privateKey)));
            }
        }
        return credentials;
    }

    /**
     * Deletes every credential of the system, with their hosts and topics.
     * @return true once the system has no credentials left
     */
    static boolean clearCredentialsOfSystem(final SQLiteDatabase database, final int systemId) {
        // The delete removes only credential rows. The method returns true whatever the count,
        // including 0 for a system that had no credentials.
        int deleted = database.delete(DbHelper.table_mqtt_credential, DbHelper.sys_id + "=?",
                new String[]{String.valueOf(systemId)});
        // Only the count and the system id are logged, never any credential value.
        LutLog.d(LOGGER_TAG, "Removed " + deleted + " credential(s) of system " + systemId);
        return true;
    }

    private static List<RemoteBrokerModel> getBrokers(final SQLiteDatabase database, final long credentialId,
            final PropertyConverter<String, byte[]> propertyConverter) {
        final CustomUrlSchemeConverter urlSchemeConverter = new CustomUrlSchemeConverter();
        List<RemoteBrokerModel> brokers = new ArrayList<>();
        // Hosts are ordered by row id, which is the order saveCredentials inserted them. The
        // broker list therefore comes back in the order it was saved.
        try (Cursor c = database.rawQuery("select * from " + DbHelper.table_remote_broker_host + " where "
                + DbHelper.col_mqtt_credential_id + "=? order by " + DbHelper.col_id,
                new String[]{String.valueOf(credentialId)})) {
            while (c.moveToNext()) {
                // A NULL scheme reaches the converter as null, as with the broker type in
                // getCredentials.
                int schemeIndex = c.getColumnIndexOrThrow(DbHelper.col_remote_broker_host_scheme);
                brokers.add(new RemoteBrokerModel(
                        urlSchemeConverter.convertToPropertyValue(c.isNull(schemeIndex) ? null : c.getInt(schemeIndex)),
                        decrypt(propertyConverter, c, DbHelper.col_remote_broker_host_name),
                        c.getInt(c.getColumnIndexOrThrow(DbHelper.col_remote_broker_host_port))));
            }
        }
        return brokers;
    }

    private static List<RemoteClientTopic> getTopics(final SQLiteDatabase database, final long credentialId,
            final PropertyConverter<String, byte[]> propertyConverter) {
        List<RemoteClientTopic> topics = new ArrayList<>();
        try (Cursor c = database.rawQuery("select * from " + DbHelper.table_mqtt_client_topic + " where "
                + DbHelper.col_mqtt_credential_id + "=? order by " + DbHelper.col_id,
                new String[]{String.valueOf(credentialId)})) {
            while (c.moveToNext()) {
                // The stored id is matched by a linear scan over CustomTopicProtocolEnum. The
                // first constant with that id wins, and UNKNOWN stays when none matches.
                int protocolId = c.getInt(c.getColumnIndexOrThrow(DbHelper.col_mqtt_client_topic_protocol));
                CustomTopicProtocolEnum protocol = CustomTopicProtocolEnum.UNKNOWN;
                for (CustomTopicProtocolEnum value : CustomTopicProtocolEnum.values()) {
                    if (value.getId() == protocolId) {
                        protocol = value;
                        break;
                    }
                }
                topics.add(new RemoteClientTopic(protocol,
                        decrypt(propertyConverter, c, DbHelper.col_mqtt_client_topic_request),
                        decrypt(propertyConverter, c, DbHelper.col_mqtt_client_topic_response)));
            }
        }
        return topics;
    }

    /**
     * Null stays null rather than going through the converter.
     */
    private static byte[] encrypt(final PropertyConverter<String, byte[]> propertyConverter, final String value) {
        return value == null ? null : propertyConverter.convertToDatabaseValue(value);
    }

    private static String decrypt(final PropertyConverter<String, byte[]> propertyConverter, final Cursor c,
            final String column) {
        // Columns are found by name, so the column order of "select *" does not matter. A NULL
        // column yields null, which is returned without calling the converter.
        byte[] value = c.getBlob(c.getColumnIndexOrThrow(column));
        return value == null ? null : propertyConverter.convertToPropertyValue(value);
    }
}
