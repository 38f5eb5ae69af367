/*
 * A stand-in for the Honeywell thermostat clouds (Total Connect Comfort, and Lyric as far as the
 * app's Lyric service uses it), which cannot be had in a build or test: an HTTPS server on
 * 127.0.0.1 with one account and its thermostats. It serves the OAuth sign-in page, exchanges its
 * codes and refresh tokens for tokens at the token endpoint (the app's client id and secret in
 * Basic auth), and the API the app calls with the access token: the account's user id, its access
 * control list, its locations with every thermostat's and fan's values, and the changes of
 * setpoints, mode, fan and schedule, which it keeps.
 */
package com.dradalor.standin.thermostat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Create it with the app's registration (client id, secret, redirect), add the user that signs in
 * and the account's thermostats, and point the app's Honeywell (or Lyric) address at
 * {@link #getAuthority()}.
 */
public final class HoneywellStandIn extends StandInWeb {

    /**
     * Every account here gets user id 2001 and location 301, whichever user signs in, while the
     * real cloud gives each account and location its own id.
     */
    private static final int USER_ID = 2001;
    private static final int LOCATION_ID = 301;
    private static final String[] MODES = {"EmergencyHeat", "Heat", "Off", "Cool", "AutoHeat", "AutoCool"};
    private static final String[] LYRIC_MODES = {"Heat", "Off", "Cool", "Auto"};
    private static final String[] FAN_MODES = {"Auto", "On", "Circulate"};
    private static final double MIN_SETPOINT = 40;
    private static final double MAX_SETPOINT = 90;
    private static final double DEADBAND = 3;

    /** A thermostat of the account, as the cloud keeps it (degrees Fahrenheit). */
    public static final class Thermostat {
        public final int id;
        public final String name;
        public volatile String mode = "Heat";
        public volatile double heatSetpoint = 68;
        public volatile double coolSetpoint = 76;
        /**
         * The indoor temperature changes only when it is set on this object, not with the room as
         * a real thermostat's reading does.
         */
        public volatile double indoorTemperature = 70;
        /** The schedule's state: Scheduled, Temporary (until the next period) or Hold. */
        public volatile String status = "Scheduled";
        public volatile String fanMode = "Auto";
        public volatile boolean accessConfirmed;

        Thermostat(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final ObjectMapper mJson = new ObjectMapper();
    private final boolean mLyric;
    private final Map<Integer, Thermostat> mThermostats = new ConcurrentHashMap<>();
    private final Set<String> mAccessTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> mRefreshTokens = ConcurrentHashMap.newKeySet();
    /** "grant_type" of every token request, in order. */
    public final CopyOnWriteArrayList<String> grants = new CopyOnWriteArrayList<>();

    /**
     * @param lyric true for the Lyric cloud, false for Total Connect Comfort
     */
    public HoneywellStandIn(boolean lyric, String clientId, String clientSecret, String redirectUri) throws Exception {
        super(clientId, clientSecret, redirectUri);
        mLyric = lyric;
    }

    public Thermostat addThermostat(String name) {
        Thermostat thermostat = new Thermostat(1001 + mThermostats.size(), name);
        mThermostats.put(thermostat.id, thermostat);
        return thermostat;
    }

    public Thermostat thermostat(String name) {
        for (Thermostat thermostat : mThermostats.values()) {
            if (thermostat.name.equals(name)) {
                return thermostat;
            }
        }
        return null;
    }

    /** Ends every access token given out, as their expiry does; refresh tokens stay valid. */
    public void expireAccessTokens() {
        mAccessTokens.clear();
    }

    @Override
    void handle(HttpExchange exchange, String method, String path, Map<String, String> query) throws Exception {
        if (path.endsWith("/Authorize") || path.endsWith("/authorize")) {
            signInPage(exchange, method, query);
        } else if (path.endsWith("/token") && "POST".equals(method)) {
            token(exchange);
        } else if (!String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).startsWith("Bearer ")
                || !mAccessTokens.contains(exchange.getRequestHeaders().getFirst("Authorization").substring(7))) {
            send(exchange, 401, "application/json", "{\"code\":\"Unauthorized\",\"message\":\"Invalid access token\"}");
        } else if (mLyric) {
            lyricApi(exchange, method, path, query);
        } else {
            api(exchange, method, path, query);
        }
    }

    private void token(HttpExchange exchange) throws Exception {
        String credentials = mClientId + ":" + mClientSecret;
        if (!("Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)))
                .equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "application/json", "{\"error\":\"invalid_client\"}");
            return;
        }
        Map<String, String> form = parseForm(body(exchange));
        grants.add(form.get("grant_type"));
        String refreshToken;
        if ("authorization_code".equals(form.get("grant_type")) && mRedirectUri.equals(form.get("redirect_uri"))
                && exchangeCode(form.get("code")) != null) {
            refreshToken = UUID.randomUUID().toString();
            mRefreshTokens.add(refreshToken);
        } else if ("refresh_token".equals(form.get("grant_type")) && mRefreshTokens.contains(form.get("refresh_token"))) {
            refreshToken = form.get("refresh_token");
        } else {
            send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        mAccessTokens.add(accessToken);
        ObjectNode reply = mJson.createObjectNode().put("access_token", accessToken).put("refresh_token", refreshToken)
                .put("expires_in", 599).put("token_type", "Bearer");
        send(exchange, 200, "application/json", reply.toString());
    }

    /** Total Connect Comfort's WebAPI. */
    private void api(HttpExchange exchange, String method, String path, Map<String, String> query) throws Exception {
        String[] parts = path.replaceFirst("^/WebAPI/api/", "").split("/");
        if ("accountInfo".equals(parts[0])) {
            send(exchange, 200, "application/json", mJson.createObjectNode().put("userID", USER_ID).put("username", "user").toString());
        } else if (!String.valueOf(USER_ID).equals(query.get("userID")) && !"devices".equals(parts[0])) {
            send(exchange, 403, "application/json", "{\"code\":\"Forbidden\",\"message\":\"Not this user\"}");
        } else if ("accessControlList".equals(parts[0]) && "PUT".equals(method)) {
            for (JsonNode entry : mJson.readTree(body(exchange))) {
                Thermostat thermostat = mThermostats.get(entry.path("deviceId").asInt());
                if (thermostat != null) {
                    thermostat.accessConfirmed = entry.path("accessConfirmed").asBoolean();
                }
            }
            send(exchange, 204, "application/json", "");
        } else if ("accessControlList".equals(parts[0])) {
            ArrayNode list = mJson.createArrayNode();
            for (Thermostat thermostat : mThermostats.values()) {
                list.addObject().put("deviceId", thermostat.id).put("accessConfirmed", thermostat.accessConfirmed);
            }
            send(exchange, 200, "application/json", list.toString());
        } else if ("locations".equals(parts[0])) {
            ArrayNode devices = mJson.createArrayNode();
            for (Thermostat thermostat : mThermostats.values()) {
                ObjectNode device = devices.addObject().put("deviceID", thermostat.id).put("name", thermostat.name)
                        .put("isAlive", true).put("deviceClass", "Thermostat");
                ObjectNode values = limits(device.putObject("thermostat"), MODES).put("indoorTemperature", thermostat.indoorTemperature)
                        .putObject("changeableValues").put("mode", thermostat.mode);
                values.putObject("heatSetpoint").put("value", thermostat.heatSetpoint).put("status", thermostat.status);
                values.putObject("coolSetpoint").put("value", thermostat.coolSetpoint).put("status", thermostat.status);
                fan(device, thermostat);
            }
            ArrayNode locations = mJson.createArrayNode();
            locations.addObject().put("locationID", LOCATION_ID).put("name", "Home").set("devices", devices);
            send(exchange, 200, "application/json", locations.toString());
        } else if (parts.length >= 4 && "devices".equals(parts[0]) && "PUT".equals(method)
                && mThermostats.containsKey(Integer.valueOf(parts[1]))) {
            change(exchange, mThermostats.get(Integer.valueOf(parts[1])), parts, mJson.readTree(body(exchange)));
        } else {
            send(exchange, 404, "application/json", "{\"code\":\"NotFound\",\"message\":\"" + path + "\"}");
        }
    }

    /** The PUTs under devices/{id}/: thermostat/changeableValues[/heatSetpoint|coolSetpoint|mode], fan/changeableValues. */
    private void change(HttpExchange exchange, Thermostat thermostat, String[] parts, JsonNode body) throws Exception {
        String what = parts.length > 4 ? parts[4] : parts[2];
        boolean valid;
        synchronized (thermostat) {
            switch (what) {
                case "heatSetpoint":
                case "coolSetpoint":
                    valid = setpoint(thermostat, what, body.path("value").asDouble(), body.path("status").asText(thermostat.status));
                    break;
                case "mode":
                    valid = oneOf(body.asText(), MODES);
                    if (valid) {
                        thermostat.mode = body.asText();
                    }
                    break;
                case "fan":
                    valid = oneOf(body.path("mode").asText(), FAN_MODES);
                    if (valid) {
                        thermostat.fanMode = body.path("mode").asText();
                    }
                    break;
                case "thermostat":
                    String status = body.has("status") ? body.path("status").asText()
                            : body.has("heatSetpoint") ? body.path("heatSetpoint").path("status").asText()
                            : body.path("coolSetpoint").path("status").asText();
                    valid = oneOf(body.path("mode").asText(), MODES)
                            && (!body.has("heatSetpoint") || setpoint(thermostat, "heatSetpoint", body.path("heatSetpoint").path("value").asDouble(), status))
                            && (!body.has("coolSetpoint") || setpoint(thermostat, "coolSetpoint", body.path("coolSetpoint").path("value").asDouble(), status));
                    if (valid) {
                        thermostat.mode = body.path("mode").asText();
                    }
                    break;
                default:
                    valid = false;
            }
        }
        if (valid) {
            send(exchange, 201, "application/json", "");
        } else {
            send(exchange, 400, "application/json", "{\"code\":\"InvalidValue\",\"message\":\"" + body + "\"}");
        }
    }

    private static boolean setpoint(Thermostat thermostat, String which, double value, String status) {
        if (value < MIN_SETPOINT || value > MAX_SETPOINT
                || !oneOf(status, new String[] {"Scheduled", "Temporary", "Hold"})) {
            return false;
        }
        if ("heatSetpoint".equals(which)) {
            thermostat.heatSetpoint = value;
        } else {
            thermostat.coolSetpoint = value;
        }
        thermostat.status = status;
        return true;
    }

    /** Lyric's API: the app's id comes as the apikey of every request. */
    private void lyricApi(HttpExchange exchange, String method, String path, Map<String, String> query) throws Exception {
        String[] parts = path.replaceFirst("^/v2/", "").split("/");
        Thermostat thermostat = parts.length >= 3 ? mThermostats.get(Integer.valueOf(parts[2].replace("LCC-", "0"))) : null;
        if (!mClientId.equals(query.get("apikey"))) {
            send(exchange, 401, "application/json", "{\"code\":\"Unauthorized\",\"message\":\"Invalid apikey\"}");
        } else if ("locations".equals(parts[0])) {
            ArrayNode devices = mJson.createArrayNode();
            for (Thermostat each : mThermostats.values()) {
                ObjectNode device = limits(devices.addObject(), LYRIC_MODES).put("deviceClass", "Thermostat")
                        .put("deviceID", "LCC-" + each.id).put("name", each.name).put("isAlive", true)
                        .put("indoorTemperature", each.indoorTemperature);
                device.putObject("changeableValues").put("mode", each.mode).put("heatSetpoint", each.heatSetpoint)
                        .put("coolSetpoint", each.coolSetpoint).put("thermostatSetpointStatus", lyricStatus(each.status));
                fan(device.putObject("settings"), each);
            }
            ArrayNode locations = mJson.createArrayNode();
            locations.addObject().put("locationID", LOCATION_ID).set("devices", devices);
            send(exchange, 200, "application/json", locations.toString());
        } else if (thermostat != null && "POST".equals(method) && String.valueOf(LOCATION_ID).equals(query.get("locationId"))) {
            JsonNode body = mJson.readTree(body(exchange));
            boolean valid;
            synchronized (thermostat) {
                if (parts.length > 3 && "fan".equals(parts[3])) {
                    valid = oneOf(body.path("mode").asText(), FAN_MODES);
                    if (valid) {
                        thermostat.fanMode = body.path("mode").asText();
                    }
                } else {
                    String status = body.path("thermostatSetpointStatus").asText("NoHold");
                    valid = oneOf(body.path("mode").asText(), LYRIC_MODES)
                            && (!body.has("heatSetpoint") || setpoint(thermostat, "heatSetpoint", body.path("heatSetpoint").asDouble(), "Scheduled"))
                            && (!body.has("coolSetpoint") || setpoint(thermostat, "coolSetpoint", body.path("coolSetpoint").asDouble(), "Scheduled"));
                    if (valid) {
                        thermostat.mode = body.path("mode").asText();
                        thermostat.status = "PermanentHold".equals(status) ? "Hold" : "TemporaryHold".equals(status) ? "Temporary" : "Scheduled";
                    }
                }
            }
            send(exchange, valid ? 200 : 400, "application/json", valid ? "" : "{\"code\":\"InvalidValue\",\"message\":\"" + body + "\"}");
        } else {
            send(exchange, 404, "application/json", "{\"code\":\"NotFound\",\"message\":\"" + path + "\"}");
        }
    }

    private static String lyricStatus(String status) {
        return "Hold".equals(status) ? "PermanentHold" : "Temporary".equals(status) ? "TemporaryHold" : "NoHold";
    }

    private ObjectNode limits(ObjectNode thermostat, String[] modes) {
        ArrayNode allowed = thermostat.put("units", "Fahrenheit").put("minHeatSetpoint", MIN_SETPOINT)
                .put("maxHeatSetpoint", MAX_SETPOINT).put("minCoolSetpoint", MIN_SETPOINT).put("maxCoolSetpoint", MAX_SETPOINT)
                .put("deadband", DEADBAND).putArray("allowedModes");
        for (String mode : modes) {
            allowed.add(mode);
        }
        return thermostat;
    }

    private void fan(ObjectNode parent, Thermostat thermostat) {
        ObjectNode fan = parent.putObject("fan");
        ArrayNode allowed = fan.putArray("allowedModes");
        for (String mode : FAN_MODES) {
            allowed.add(mode);
        }
        fan.putObject("changeableValues").put("mode", thermostat.fanMode);
    }

    private static boolean oneOf(String value, String[] values) {
        for (String each : values) {
            if (each.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
