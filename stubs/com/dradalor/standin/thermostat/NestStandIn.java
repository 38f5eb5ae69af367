/*
 * A stand-in for the Nest cloud (which cannot be had in a build or test), on 127.0.0.1: an HTTPS
 * server with the OAuth sign-in page and the token endpoint that exchanges its codes (client id and
 * secret in the form), and the data service the app reads through the Firebase 1.x client, a
 * realtime database over a TLS WebSocket (the client's wire protocol version 5: the handshake,
 * auth with an access token, listen, unlisten, put and merge). It keeps the account's tree,
 * structures and devices/thermostats; a listener gets the data under its path, then every change
 * made to it, and writes are taken where the app may write: a thermostat's target temperatures,
 * mode and fan timer, and a structure's away state.
 */
package com.dradalor.standin.thermostat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Create it with the app's registration (client id, secret, redirect), add the user that signs in,
 * the structures and thermostats, and point the app's Nest addresses at {@link #getAuthority()}
 * and {@link #getDataUrl()}.
 */
public final class NestStandIn extends StandInWeb {

    private static final List<String> THERMOSTAT_WRITABLE = Arrays.asList("target_temperature_c",
            "target_temperature_low_c", "target_temperature_high_c", "hvac_mode", "fan_timer_active");

    private final ObjectMapper mJson = new ObjectMapper();
    /** The account's data: structures and devices/thermostats. */
    private final ObjectNode mTree = mJson.createObjectNode();
    private final Set<String> mAccessTokens = ConcurrentHashMap.newKeySet();
    /** The token of every auth on the data service, in order. */
    public final CopyOnWriteArrayList<String> authentications = new CopyOnWriteArrayList<>();
    private final WebSocketServer mRealtime;

    /** What the data service knows of one connection. */
    private static final class Session {
        volatile boolean authenticated;
        final Set<String> listens = ConcurrentHashMap.newKeySet();
    }

    public NestStandIn(String clientId, String clientSecret, String redirectUri) throws Exception {
        super(clientId, clientSecret, redirectUri);
        mTree.putObject("structures");
        mTree.putObject("devices").putObject("thermostats");
        mRealtime = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket connection, ClientHandshake handshake) {
                connection.setAttachment(new Session());
                // hello: server time, protocol version, this host, a session id
                connection.send("{\"t\":\"c\",\"d\":{\"t\":\"h\",\"d\":{\"ts\":" + System.currentTimeMillis()
                        + ",\"v\":\"5\",\"h\":\"" + handshake.getFieldValue("Host") + "\",\"s\":\"" + UUID.randomUUID() + "\"}}}");
            }

            @Override
            public void onMessage(WebSocket connection, String message) {
                request(connection, message);
            }

            @Override
            public void onClose(WebSocket connection, int code, String reason, boolean remote) {
            }

            @Override
            public void onError(WebSocket connection, Exception e) {
            }

            @Override
            public void onStart() {
            }
        };
        mRealtime.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(mTls));
        mRealtime.start();
    }

    /** URL of the data service. */
    public String getDataUrl() throws InterruptedException {
        for (int wait = 0; mRealtime.getPort() <= 0 && wait < 500; wait++) {
            Thread.sleep(10);
        }
        return "https://127.0.0.1:" + mRealtime.getPort();
    }

    public synchronized String addStructure(String name) {
        // Ids are counted out as "structure-1", "structure-2" and so on, unlike the opaque ids of
        // the real cloud; thermostats are numbered the same way.
        String id = "structure-" + (mTree.path("structures").size() + 1);
        ((ObjectNode) mTree.path("structures")).putObject(id).put("structure_id", id).put("name", name).put("away", "home");
        return id;
    }

    /** A thermostat of the structure, heating to 20 °C in a room at 21 °C. */
    public synchronized String addThermostat(String structureId, String name) {
        ObjectNode thermostats = (ObjectNode) mTree.path("devices").path("thermostats");
        String id = "thermostat-" + (thermostats.size() + 1);
        thermostats.putObject(id).put("device_id", id).put("structure_id", structureId).put("name", name)
                .put("name_long", name + " Thermostat").put("is_online", true).put("temperature_scale", "C")
                .put("can_heat", true).put("can_cool", true).put("has_fan", true).put("fan_timer_active", false)
                .put("hvac_mode", "heat").put("ambient_temperature_c", 21.0).put("target_temperature_c", 20.0)
                .put("target_temperature_low_c", 19.0).put("target_temperature_high_c", 24.0)
                .put("eco_temperature_low_c", 15.0).put("eco_temperature_high_c", 28.0);
        return id;
    }

    /** The thermostat's values as the cloud keeps them. */
    public synchronized JsonNode thermostat(String id) {
        return mTree.path("devices").path("thermostats").path(id).deepCopy();
    }

    @Override
    public void stop() {
        super.stop();
        try {
            mRealtime.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    void handle(HttpExchange exchange, String method, String path, Map<String, String> query) throws Exception {
        if ("/login/oauth2".equals(path)) {
            signInPage(exchange, method, query);
        } else if ("/oauth2/access_token".equals(path) && "POST".equals(method)) {
            Map<String, String> form = parseForm(body(exchange));
            if (!mClientId.equals(form.get("client_id")) || !mClientSecret.equals(form.get("client_secret"))) {
                send(exchange, 401, "application/json", "{\"error\":\"invalid_client\"}");
            } else if (!"authorization_code".equals(form.get("grant_type")) || exchangeCode(form.get("code")) == null) {
                send(exchange, 400, "application/json", "{\"error\":\"oauth2_error\",\"error_description\":\"authorization code not found\"}");
            } else {
                String token = "c." + UUID.randomUUID();
                mAccessTokens.add(token);
                send(exchange, 200, "application/json", "{\"access_token\":\"" + token + "\",\"expires_in\":315360000}");
            }
        } else if (path.startsWith("/oauth2/access_tokens/") && "DELETE".equals(method)) {
            send(exchange, mAccessTokens.remove(path.substring("/oauth2/access_tokens/".length())) ? 204 : 404, "application/json", "");
        } else {
            send(exchange, 404, "text/plain", "");
        }
    }

    /** One message from a client: {"t":"d","d":{"r":number,"a":action,"b":body}}; others (keep-alive) are let be. */
    private void request(WebSocket connection, String message) {
        JsonNode envelope;
        try {
            envelope = mJson.readTree(message);
        } catch (Exception notJson) {
            return;
        }
        if (!"d".equals(envelope.path("t").asText())) {
            return;
        }
        Session session = connection.getAttachment();
        JsonNode request = envelope.path("d");
        JsonNode body = request.path("b");
        String path = body.path("p").asText("").replaceAll("^/+|/+$", "");
        String status = "ok";
        JsonNode reply = mJson.getNodeFactory().textNode("");
        synchronized (this) {
            switch (request.path("a").asText()) {
                case "auth":
                    String token = body.path("cred").asText();
                    authentications.add(token);
                    session.authenticated = mAccessTokens.contains(token);
                    if (session.authenticated) {
                        ObjectNode auth = mJson.createObjectNode();
                        // Every accepted token gets the same user id "user-1", whichever user
                        // signed in for it, where the real service answers with the token's own
                        // user.
                        auth.putObject("auth").put("client_version", 1).put("user_id", "user-1");
                        auth.put("expires", System.currentTimeMillis() / 1000 + 86400);
                        reply = auth;
                    } else {
                        status = "invalid_token";
                        reply = mJson.getNodeFactory().textNode("Invalid token");
                    }
                    break;
                case "unauth":
                    session.authenticated = false;
                    session.listens.clear();
                    break;
                case "l":
                    if (session.authenticated) {
                        session.listens.add(path);
                        sendData(connection, path);
                    } else {
                        status = "permission_denied";
                    }
                    break;
                case "u":
                    session.listens.remove(path);
                    break;
                case "p":
                case "m":
                    if (session.authenticated && write(path, body.path("d"), "m".equals(request.path("a").asText()))) {
                        for (WebSocket other : mRealtime.getConnections()) {
                            changed(other, path);
                        }
                    } else {
                        status = "permission_denied";
                    }
                    break;
                default:
                    break;
            }
            ObjectNode response = mJson.createObjectNode().put("t", "d");
            response.putObject("d").put("r", request.path("r").asLong()).putObject("b").put("s", status).set("d", reply);
            connection.send(response.toString());
        }
    }

    /** Takes a put (the value at the path) or a merge (children of the path) where the app may write. */
    private boolean write(String path, JsonNode value, boolean merge) {
        String[] parts = path.split("/");
        if (merge) {
            for (Iterator<String> names = value.fieldNames(); names.hasNext(); ) {
                if (!writable(path + "/" + names.next())) {
                    return false;
                }
            }
            for (Iterator<Map.Entry<String, JsonNode>> fields = value.fields(); fields.hasNext(); ) {
                Map.Entry<String, JsonNode> field = fields.next();
                ((ObjectNode) node(path)).set(field.getKey(), field.getValue());
            }
            return true;
        }
        if (!writable(path)) {
            return false;
        }
        ((ObjectNode) node(path.substring(0, path.lastIndexOf('/')))).set(parts[parts.length - 1], value);
        return true;
    }

    private boolean writable(String path) {
        String[] parts = path.split("/");
        return parts.length == 4 && "devices".equals(parts[0]) && "thermostats".equals(parts[1])
                && node(parts[0] + "/" + parts[1] + "/" + parts[2]).isObject() && THERMOSTAT_WRITABLE.contains(parts[3])
                || parts.length == 3 && "structures".equals(parts[0]) && node("structures/" + parts[1]).isObject()
                && "away".equals(parts[2]);
    }

    /** Tells a connection of a change at the path, where it listens at or above or below it. */
    private void changed(WebSocket connection, String path) {
        Session session = connection.getAttachment();
        if (session == null || !session.authenticated) {
            return;
        }
        for (String listen : session.listens) {
            if (listen.isEmpty() || path.equals(listen) || path.startsWith(listen + "/")) {
                sendData(connection, path);
            } else if (listen.startsWith(path + "/")) {
                sendData(connection, listen);
            }
        }
    }

    private void sendData(WebSocket connection, String path) {
        ObjectNode update = mJson.createObjectNode().put("t", "d");
        update.putObject("d").put("a", "d").putObject("b").put("p", path).set("d", node(path));
        connection.send(update.toString());
    }

    private JsonNode node(String path) {
        JsonNode node = mTree;
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                node = node.path(part);
            }
        }
        return node.isMissingNode() ? NullNode.getInstance() : node;
    }
}
