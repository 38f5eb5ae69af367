/*
 * Part of the bridge stand-in (a stand-in for the home-lighting bridge device, which cannot be had
 * in a build or test): its remote access. Like the device, it keeps a connection to the cloud's MQTT
 * broker (the broker stand-in) and answers the app there, on each app client's LIP and LEAP topics,
 * through the same handling, levels and reports as its TLS ports.
 */
package com.dradalor.standin.bridge;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import com.dradalor.standin.cloud.RemoteAccess;
import com.dradalor.standin.mqtt.MqttBrokerStandIn;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * The bridge's side of remote access, for the broker type whose messages the app wraps
 * (MQTTClientWrapper): each app client gets its own request and response topics per protocol (the
 * app adds its component suffix to them), opens a session on a request topic with
 * {"message_type":"connect","session_id":…}, and then sends and gets every message as
 * {"payload":…,"session_id":…}. A new session on a topic replaces the old one.
 */
public final class StandInRemote implements RemoteAccess {

    private static final String BROKER_IDENTIFIER = "stand-in-broker";
    private static final String REQUEST = "/request";
    private static final String RESPONSE = "/response";

    private final BridgeStandIn mBridge;
    private final MqttBrokerStandIn mBroker;
    private final String mTopicRoot;
    private final String mClientIdentifier;
    private final String mPassword = UUID.randomUUID().toString();
    /** App client identifier to its number (in its topics) and password. */
    private final Map<String, String[]> mClients = new ConcurrentHashMap<>();
    private final AtomicInteger mClientCount = new AtomicInteger();
    /** Request topic to the session open on it. */
    private final Map<String, BridgeStandIn.Session> mSessions = new ConcurrentHashMap<>();
    /** Handles the app's messages in order, off the MQTT client's callback thread. */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "bridge-stand-in-remote");
        thread.setDaemon(true);
        return thread;
    });
    private volatile MqttClient mClient;

    public StandInRemote(BridgeStandIn bridge, MqttBrokerStandIn broker, String serialNumber) {
        mBridge = bridge;
        mBroker = broker;
        mTopicRoot = "bridges/" + serialNumber + "/clients";
        mClientIdentifier = "bridge-" + serialNumber;
    }

    /** Connects to the broker as the bridge and listens on every app client's request topics. */
    public synchronized void start() throws MqttException {
        mBroker.addAccount(mClientIdentifier, mPassword);
        mClient = new MqttClient("ssl://" + mBroker.getHost() + ":" + mBroker.getPort(), mClientIdentifier, null);
        mClient.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                closeSessions();
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                final String text = new String(message.getPayload(), StandardCharsets.UTF_8);
                mExecutor.execute(() -> handle(topic, text));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setUserName(mClientIdentifier);
        options.setPassword(mPassword.toCharArray());
        mClient.connect(options);
        mClient.subscribe(mTopicRoot + "/+/+" + REQUEST + "/#", 0);
    }

    /** Leaves the broker, as a bridge that goes offline does: the app's clients get no answer. */
    public synchronized void stop() {
        closeSessions();
        if (mClient != null) {
            try {
                mClient.disconnect();
                mClient.close();
            } catch (MqttException e) {
                // already gone
            }
            mClient = null;
        }
    }

    @Override
    public ObjectNode brokerFor(String clientIdentifier) {
        String[] client = mClients.computeIfAbsent(clientIdentifier,
                id -> new String[] {String.valueOf(mClientCount.incrementAndGet()), UUID.randomUUID().toString()});
        mBroker.addAccount(clientIdentifier, client[1]);
        ObjectNode broker = mBridge.mMapper.createObjectNode();
        broker.put("broker_identifier", BROKER_IDENTIFIER);
        broker.put("broker_type", "mqtt_broker");
        broker.put("priority", 1);
        broker.put("etag", Integer.toHexString(Objects.hash(mBroker.getPort(), client[1])));
        broker.putArray("urls").addObject().put("scheme", "tls").put("hostname", mBroker.getHost())
                .put("port", mBroker.getPort()).put("application_layer_protocol", "mqtt");
        broker.putObject("root_of_trust").put("pem", StandInCertificates.toPem(mBroker.getCertificate()));
        ObjectNode parameters = broker.putObject("mqtt_broker_parameters");
        parameters.put("client_identifier", clientIdentifier);
        parameters.put("username", clientIdentifier);
        parameters.put("password", client[1]);
        parameters.put("mqtt_broker_type", "aws_iot_core_mqtt_broker");
        ObjectNode topics = parameters.putObject("aws_iot_core_broker_parameters").putObject("client_topics");
        for (String protocol : new String[] {"lip", "leap"}) {
            String prefix = mTopicRoot + "/" + client[0] + "/" + protocol;
            topics.putObject(protocol).put("request_topic_prefix", prefix + REQUEST)
                    .put("response_topic_filter_prefix", prefix + RESPONSE);
        }
        return broker;
    }

    /** A message on &lt;root&gt;/&lt;client&gt;/&lt;lip|leap&gt;/request&lt;suffix&gt;. */
    private void handle(final String topic, String text) {
        JsonNode message;
        try {
            message = mBridge.mMapper.readTree(text);
        } catch (IOException e) {
            return;
        }
        final String sessionId = message.path("session_id").asText();
        int request = topic.indexOf(REQUEST, mTopicRoot.length());
        final String responseTopic = topic.substring(0, request) + RESPONSE + topic.substring(request + REQUEST.length());
        if ("connect".equals(message.path("message_type").asText())) {
            BridgeStandIn.Session session = mBridge.new Session(null, topic.substring(0, request).endsWith("/leap")) {
                @Override
                void write(JsonNode reply) throws IOException {
                    ObjectNode wrapped = mBridge.mMapper.createObjectNode();
                    wrapped.set("payload", reply);
                    wrapped.put("session_id", sessionId);
                    publish(responseTopic, wrapped);
                }

                @Override
                void close() {
                    super.close();
                    mSessions.remove(topic, this);
                }
            };
            BridgeStandIn.Session replaced = mSessions.put(topic, session);
            if (replaced != null) {
                replaced.close();
            }
            mBridge.mSessions.add(session);
            ObjectNode connected = mBridge.mMapper.createObjectNode();
            connected.put("message_type", "connected");
            connected.put("session_id", sessionId);
            try {
                publish(responseTopic, connected);
            } catch (IOException e) {
                session.close();
            }
            return;
        }
        BridgeStandIn.Session session = mSessions.get(topic);
        if (session != null && message.has("payload")) {
            session.receive(message.get("payload").toString());
        }
    }

    private void publish(String topic, JsonNode message) throws IOException {
        MqttClient client = mClient;
        if (client == null) {
            throw new IOException("Not connected to the broker");
        }
        try {
            client.publish(topic, message.toString().getBytes(StandardCharsets.UTF_8), 0, false);
        } catch (MqttException e) {
            throw new IOException(e);
        }
    }

    private void closeSessions() {
        for (BridgeStandIn.Session session : mSessions.values()) {
            session.close();
        }
    }
}
