/*
 * A stand-in for the vendor's account cloud (the device-login service; with it the app-coordination
 * server's firmware check and the data API's privacy page), which cannot be had in a build or test:
 * an HTTPS server on 127.0.0.1 under its own throw-away certificate. It keeps one user account and
 * the homes its caller adds, signs the user in on its OAuth page and exchanges the page's code for
 * tokens, lists and renames the homes, hands out their remote credentials (through the MQTT side's
 * RemoteAccess), creates, reads, deletes and accepts the one-time remote-access codes, keeps the
 * usage-data consent, reports and revokes the integrations its caller adds, and associates a bridge
 * the app has paired with to the account (the nonce challenge under the app's certificate).
 */
package com.dradalor.standin.cloud;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.dradalor.lutronconnect.cloud.CloudConfiguration;
import com.dradalor.standin.StandInTrust;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The account service. Create it with the user's e-mail and password, {@link #addHome} the
 * account's homes, and {@link #start()} it: it then serves on 127.0.0.1 and points the app's cloud
 * configuration at itself. The app is registered with it under the app's configured client id and
 * secret.
 */
public class AccountStandIn {

    private static final String LOOPBACK = "127.0.0.1";
    private static final String OUT_OF_BAND_REDIRECT = "urn:ietf:wg:oauth:2.0:oob";
    private static final String SESSION_COOKIE = "session";
    private static final String PRIVACY_PAGE = "/preference-manager/preferences/webpage";
    private static final int REMOTE_ACCESS_CODE_LIFETIME_S = (int) TimeUnit.DAYS.toSeconds(1);
    /**
     * The first firmware signed under the current firmware signing certificate; a bridge on older
     * firmware, or one whose firmware the app cannot tell, needs the certificate workaround.
     */
    private static final String FIRST_FIRMWARE_UNDER_CURRENT_CERTIFICATE = "02.00.00f000";

    private final ObjectMapper mMapper = new ObjectMapper();
    private final SecureRandom mRandom = new SecureRandom();
    private final String mEmail;
    private final String mPassword;
    private final String mClientId = CloudConfiguration.getApplicationId();
    private final String mClientSecret = CloudConfiguration.getApplicationSecret();
    /** The account's homes by normalized serial number (MAC address). */
    private final Map<String, Home> mHomes = new LinkedHashMap<>();
    private final Set<String> mWebSessions = new HashSet<>();
    private final Set<String> mAuthorizationCodes = new HashSet<>();
    /** Access and refresh tokens, each with the MQTT client identifier of its sign-in. */
    private final Map<String, String> mAccessTokens = new HashMap<>();
    private final Map<String, String> mRefreshTokens = new HashMap<>();
    private final Map<String, RemoteAccessCode> mRemoteAccessCodes = new HashMap<>();
    /** Usage-data consent by the phone's device identifier. */
    private final Map<String, Boolean> mUsageDataConsents = new HashMap<>();
    /** Nonces of association challenges by normalized MAC address. */
    private final Map<String, String> mNonces = new HashMap<>();
    /** The firmware version of the last app-coordination check, null when it named none. */
    private String mCheckedFirmware;
    private volatile boolean mOffline;
    private HttpsServer mServer;
    private String mHost;

    private static final class Home {
        final String mSerialNumber;
        final String mDeviceType;
        String mFriendlyName;
        RemoteAccess mRemoteAccess;
        /** Integrations: application client id to application name. */
        final Map<String, String> mIntegrations = new LinkedHashMap<>();

        Home(String serialNumber, String deviceType, String friendlyName) {
            mSerialNumber = serialNumber;
            mDeviceType = deviceType;
            mFriendlyName = friendlyName;
        }
    }

    private static final class RemoteAccessCode {
        final String mCode;
        final Home mHome;
        final long mExpiresAt = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(REMOTE_ACCESS_CODE_LIFETIME_S);
        /** The MQTT client identifier of whoever signs in with the code. */
        final String mClientIdentifier;
        boolean mClaimed;

        RemoteAccessCode(String code, Home home, String clientIdentifier) {
            mCode = code;
            mHome = home;
            mClientIdentifier = clientIdentifier;
        }
    }

    public AccountStandIn(String email, String password) {
        mEmail = email;
        mPassword = password;
    }

    // ---------------------------------------------------------------------------------------
    // Setup

    /** Adds a home (a bridge of the given device type, e.g. "Connect") to the account. */
    public synchronized void addHome(String serialNumber, String deviceType, String friendlyName) {
        mHomes.put(normalize(serialNumber), new Home(serialNumber, deviceType, friendlyName));
    }

    /** How the home is reached from outside its network; a home without it has no broker. */
    public synchronized void setRemoteAccess(String serialNumber, RemoteAccess access) {
        mHomes.get(normalize(serialNumber)).mRemoteAccess = access;
    }

    /** A third-party application (e.g. a voice assistant) the user has given access to the home. */
    public synchronized void addIntegration(String serialNumber, String clientId, String name) {
        mHomes.get(normalize(serialNumber)).mIntegrations.put(clientId, name);
    }

    /** Creates a one-time remote-access code for the home, as the owner's app does; returns it. */
    public synchronized String createRemoteAccessCode(String serialNumber) {
        return newRemoteAccessCode(mHomes.get(normalize(serialNumber)));
    }

    /** While offline the service answers every request with 503. */
    public void setOffline(boolean offline) {
        mOffline = offline;
    }

    public synchronized String getFriendlyName(String serialNumber) {
        return mHomes.get(normalize(serialNumber)).mFriendlyName;
    }

    public synchronized boolean hasIntegration(String serialNumber, String clientId) {
        return mHomes.get(normalize(serialNumber)).mIntegrations.containsKey(clientId);
    }

    /** The firmware version the app's last firmware check (app coordination) asked about, or null. */
    public synchronized String getCheckedFirmware() {
        return mCheckedFirmware;
    }

    /** The usage-data consent the phone with this device identifier gave, or null if none. */
    public synchronized Boolean getUsageDataConsent(String deviceIdentifier) {
        return mUsageDataConsents.get(deviceIdentifier);
    }

    /**
     * Serves on 127.0.0.1 (a free port) under a new self-signed certificate the app trusts, and
     * points the app's device-login, app-coordination and data-API hosts at itself.
     */
    public synchronized void start() throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X509Certificate certificate = selfSigned(keys);
        // before any TLS context of its own: the platform's default trust is fixed at its first use
        StandInTrust.trust(certificate);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        char[] password = new char[0];
        keyStore.setKeyEntry("server", keys.getPrivate(), password, new Certificate[] {certificate});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, mRandom);

        mServer = HttpsServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(context));
        mServer.createContext("/", this::handle);
        mServer.start();
        mHost = LOOPBACK + ":" + mServer.getAddress().getPort();
        System.setProperty(CloudConfiguration.PROPERTY_DEVICE_LOGIN_URL, mHost);
        System.setProperty(CloudConfiguration.PROPERTY_APP_COORDINATION_URL, mHost);
        System.setProperty(CloudConfiguration.PROPERTY_DATA_API_URL, mHost);
    }

    /** host:port the service listens on. */
    public String getHost() {
        return mHost;
    }

    public synchronized void stop() {
        System.clearProperty(CloudConfiguration.PROPERTY_DEVICE_LOGIN_URL);
        System.clearProperty(CloudConfiguration.PROPERTY_APP_COORDINATION_URL);
        System.clearProperty(CloudConfiguration.PROPERTY_DATA_API_URL);
        mServer.stop(0);
    }

    // ---------------------------------------------------------------------------------------
    // HTTP

    /** One request as read, and the reply being built. */
    private static final class Exchange {
        String mMethod;
        String mPath;
        Map<String, String> mQuery;
        String mBody;
        String mAuthorization;
        String mCookie;
        int mStatus = 200;
        String mContentType = "application/json";
        String mReply = "";
        final Map<String, String> mHeaders = new HashMap<>();

        Exchange reply(int status, String body) {
            mStatus = status;
            mReply = body;
            return this;
        }
    }

    private void handle(HttpExchange http) throws IOException {
        Exchange exchange = new Exchange();
        exchange.mMethod = http.getRequestMethod();
        exchange.mPath = http.getRequestURI().getPath();
        exchange.mQuery = form(http.getRequestURI().getRawQuery());
        try (InputStream in = http.getRequestBody()) {
            exchange.mBody = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        exchange.mAuthorization = http.getRequestHeaders().getFirst("Authorization");
        exchange.mCookie = http.getRequestHeaders().getFirst("Cookie");
        try {
            if (mOffline) {
                exchange.reply(503, error("temporarily_unavailable"));
            } else {
                synchronized (this) {
                    route(exchange);
                }
            }
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            exchange.reply(400, error("invalid_request"));
        }
        byte[] bytes = exchange.mReply.getBytes(StandardCharsets.UTF_8);
        http.getResponseHeaders().set("Content-Type", exchange.mContentType);
        for (Map.Entry<String, String> header : exchange.mHeaders.entrySet()) {
            http.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        http.sendResponseHeaders(exchange.mStatus, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void route(Exchange exchange) throws IOException, GeneralSecurityException {
        String path = exchange.mPath;
        if (path.equals("/oauth/authorize") || path.equals("/users/edit")
                || (path.equals(PRIVACY_PAGE) && !exchange.mQuery.containsKey("noredirect"))) {
            webPage(exchange);
        } else if (path.equals("/oauth/authorize/native")) {
            page(exchange, "Authorization code", "<p>" + escape(exchange.mQuery.get("code")) + "</p>");
        } else if (path.equals("/users/sign_out")) {
            mWebSessions.remove(session(exchange));
            page(exchange, "Signed out", "<p>You are signed out.</p>");
        } else if (path.equals("/oauth/token")) {
            token(exchange, form(exchange.mBody));
        } else if (path.equals("/api/v1/deeplink") && exchange.mQuery.containsKey("redirect_to")) {
            exchange.mHeaders.put("Location", exchange.mQuery.get("redirect_to"));
            exchange.reply(302, "");
        } else if (path.equals("/api/v1/client/check")) {
            String firmware = exchange.mQuery.get("CODEVER");
            mCheckedFirmware = firmware;
            boolean required = firmware == null || firmware.compareTo(FIRST_FIRMWARE_UNDER_CURRENT_CERTIFICATE) < 0;
            exchange.reply(200, mMapper.createObjectNode().put("CertificateWorkaroundRequired", required).toString());
        } else if (path.equals("/api/v1/consentmanagement") && exchange.mMethod.equals("POST")) {
            consent(exchange, mMapper.readTree(exchange.mBody));
        } else if (path.equals("/api/v1/provisioning/client") && exchange.mAuthorization != null
                && exchange.mAuthorization.startsWith("OTP ")) {
            RemoteAccessCode code = validCode(exchange.mAuthorization.substring("OTP ".length()));
            if (code == null) {
                // Answered 403 rather than 401: the app takes both alike, and the JVM's
                // HttpURLConnection cannot read a 401 to a streamed POST.
                exchange.reply(403, error("invalid_otp"));
            } else {
                provision(exchange, code.mHome, code.mHome.mSerialNumber, code.mClientIdentifier, code);
            }
        } else {
            String client = exchange.mAuthorization == null ? null
                    : mAccessTokens.get(exchange.mAuthorization.replaceFirst("^Bearer ", ""));
            if (client == null) {
                exchange.reply(401, error("invalid_token"));
            } else {
                api(exchange, client);
            }
        }
    }

    /** The calls made with the user's access token. */
    private void api(Exchange exchange, String client) throws IOException, GeneralSecurityException {
        String path = exchange.mPath;
        JsonNode body = exchange.mBody.isEmpty() ? mMapper.createObjectNode() : mMapper.readTree(exchange.mBody);
        String mac = exchange.mQuery.containsKey("mac_address") ? exchange.mQuery.get("mac_address")
                : body.has("devices") ? body.path("devices").path(0).path("mac_address").asText()
                : body.path("mac_address").asText();
        Home home = mHomes.get(normalize(mac));
        if (path.equals("/api/v1/users/devices")) {
            ArrayNode homes = mMapper.createArrayNode();
            for (Home each : mHomes.values()) {
                homes.addObject().put("serialnumber", each.mSerialNumber).put("device_type", each.mDeviceType)
                        .put("friendly_name", each.mFriendlyName);
            }
            exchange.reply(200, homes.toString());
        } else if (path.equals("/api/v2/remotepairing/application/association")) {
            associate(exchange, body);
        } else if (path.equals(PRIVACY_PAGE)) {
            exchange.reply(200, mMapper.createObjectNode().put("url", "https://" + mHost + PRIVACY_PAGE).toString());
        } else if (path.equals("/api/v1/integrationapplications/userreport")) {
            ArrayNode integrations = mMapper.createArrayNode();
            boolean all = !exchange.mQuery.containsKey("mac_address");
            for (Home each : mHomes.values()) {
                if (all || each == home) {
                    ArrayNode applications = integrations.addObject()
                            .put("mac_address", all ? each.mSerialNumber : mac).putArray("applications");
                    for (Map.Entry<String, String> integration : each.mIntegrations.entrySet()) {
                        applications.add(application(integration.getKey(), integration.getValue()));
                    }
                }
            }
            exchange.reply(200, "{\"integrations\":" + integrations + "}");
        } else if (home == null) {
            exchange.reply(404, mMapper.createObjectNode().put("message", "No such device on the account").toString());
        } else if (path.equals("/api/v1/devices/friendlyname")) {
            home.mFriendlyName = body.path("friendly_name").asText();
            exchange.reply(204, "");
        } else if (path.equals("/api/v1/provisioning/client")) {
            provision(exchange, home, mac, client, null);
        } else if (path.startsWith("/api/v1/integrationapplications/") && exchange.mMethod.equals("DELETE")) {
            boolean removed = home.mIntegrations.remove(path.substring(path.lastIndexOf('/') + 1)) != null;
            exchange.reply(removed ? 204 : 404, removed ? "" : error("not_found"));
        } else if (path.equals("/integration/authorization/code/generate")) {
            RemoteAccessCode code = mRemoteAccessCodes.get(newRemoteAccessCode(home));
            exchange.reply(200, codeOf(code).toString());
        } else if (path.equals("/integration/authorization/code")) {
            String clientId = exchange.mQuery.get("client_id");
            boolean ofThisClient = clientId == null || clientId.equals(mClientId);
            if (exchange.mMethod.equals("DELETE")) {
                boolean removed = ofThisClient && mRemoteAccessCodes.values().removeIf(code -> code.mHome == home);
                exchange.reply(removed ? 204 : 404, removed ? "" : error("not_found"));
            } else {
                ArrayNode devices = mMapper.createArrayNode();
                for (RemoteAccessCode code : mRemoteAccessCodes.values()) {
                    if (code.mHome == home && ofThisClient) {
                        ObjectNode application = application(mClientId, CloudConfiguration.CLIENT_APP_NAME);
                        application.putArray("remote_access_codes").add(codeOf(code));
                        devices.addObject().put("mac_address", mac).putArray("applications").add(application);
                    }
                }
                exchange.reply(200, "{\"remote_access_codes\":" + devices + "}");
            }
        } else {
            exchange.reply(404, error("not_found"));
        }
    }

    /**
     * Sign-in page (its form posts back to the page it is on) and, once the browser is signed in,
     * the OAuth authorization (a redirect carrying a new code) or the account page.
     */
    private void webPage(Exchange exchange) {
        String session = session(exchange);
        boolean authorize = exchange.mPath.equals("/oauth/authorize");
        if (authorize && (!mClientId.equals(exchange.mQuery.get("client_id"))
                || !"code".equals(exchange.mQuery.get("response_type")))) {
            page(exchange, "Sign in", "<p>Unknown application.</p>");
            exchange.mStatus = 400;
            return;
        }
        String message = "";
        if (exchange.mMethod.equals("POST")) {
            Map<String, String> form = form(exchange.mBody);
            if (mEmail.equals(form.get("email")) && mPassword.equals(form.get("password"))) {
                session = random();
                mWebSessions.add(session);
                exchange.mHeaders.put("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/; Secure; HttpOnly");
            } else {
                message = "<p>Invalid email or password.</p>";
            }
        }
        if (session == null) {
            page(exchange, "Sign in", message + "<form method=\"post\"><input type=\"email\" name=\"email\">"
                    + "<input type=\"password\" name=\"password\"><button type=\"submit\">Sign in</button></form>");
        } else if (authorize) {
            String code = random();
            mAuthorizationCodes.add(code);
            exchange.mHeaders.put("Location", "https://" + mHost + "/oauth/authorize/native?code=" + code);
            exchange.reply(302, "");
        } else if (exchange.mPath.equals(PRIVACY_PAGE)) {
            page(exchange, "Privacy preferences", "<p>" + escape(mEmail) + "</p>");
        } else {
            page(exchange, "Account", "<p>" + escape(mEmail) + "</p><a href=\"/users/sign_out\">Sign out</a>");
        }
    }

    /** The browser's signed-in session, from its cookie, or null. */
    private String session(Exchange exchange) {
        if (exchange.mCookie != null) {
            for (String cookie : exchange.mCookie.split(";\\s*")) {
                String session = cookie.substring(cookie.indexOf('=') + 1);
                if (cookie.startsWith(SESSION_COOKIE + "=") && mWebSessions.contains(session)) {
                    return session;
                }
            }
        }
        return null;
    }

    /** /oauth/token: an authorization code (once) or a refresh token for new tokens. */
    private void token(Exchange exchange, Map<String, String> form) {
        if (!mClientId.equals(form.get("client_id")) || !mClientSecret.equals(form.get("client_secret"))) {
            exchange.reply(401, error("invalid_client"));
            return;
        }
        String client;
        if ("authorization_code".equals(form.get("grant_type"))) {
            boolean issued = OUT_OF_BAND_REDIRECT.equals(form.get("redirect_uri"))
                    && mAuthorizationCodes.remove(form.get("code"));
            client = issued ? "connect-" + random().substring(0, 16) : null;
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            client = mRefreshTokens.remove(form.get("refresh_token"));
        } else {
            exchange.reply(400, error("unsupported_grant_type"));
            return;
        }
        if (client == null) {
            exchange.reply(400, error("invalid_grant"));
            return;
        }
        String accessToken = random();
        String refreshToken = random();
        mAccessTokens.put(accessToken, client);
        mRefreshTokens.put(refreshToken, client);
        exchange.reply(200, mMapper.createObjectNode().put("access_token", accessToken).put("token_type", "bearer")
                .put("refresh_token", refreshToken).put("created_at", System.currentTimeMillis() / 1000).toString());
    }

    /**
     * Available brokers (POST) or provisioned ones (PUT) of the home: what its RemoteAccess gives
     * the asking client, none without it.
     */
    private void provision(Exchange exchange, Home home, String mac, String client, RemoteAccessCode code) {
        ObjectNode reply = mMapper.createObjectNode().put("client_app_identifier", CloudConfiguration.CLIENT_APP_ID);
        ObjectNode device = reply.putArray("devices").addObject().put("mac_address", mac);
        ArrayNode brokers = device.putArray(exchange.mMethod.equals("PUT") ? "provisioned_brokers" : "available_brokers");
        if (home.mRemoteAccess != null) {
            brokers.add(home.mRemoteAccess.brokerFor(client));
        }
        if (code != null && exchange.mMethod.equals("PUT")) {
            code.mClaimed = true;
        }
        exchange.reply(200, reply.toString());
    }

    private void consent(Exchange exchange, JsonNode body) {
        String device = body.path("device_identifier").asText(null);
        if (device == null) {
            exchange.reply(400, error("invalid_request"));
            return;
        }
        for (JsonNode item : body.path("consent_items")) {
            if ("usage_data_opted_in".equals(item.path("consent_item_name").asText())) {
                mUsageDataConsents.put(device, item.path("consent_granted").asBoolean());
            }
        }
        exchange.reply(204, "");
    }

    /**
     * Associates the bridge with the account in two steps: a nonce encrypted for the app's key
     * (from the app's certificate under the bridge), then the nonce the app decrypted.
     */
    private void associate(Exchange exchange, JsonNode body) throws GeneralSecurityException {
        String mac = body.path("mac_address").asText();
        String decrypted = body.path("decrypted_nonce").asText(null);
        if (decrypted == null) {
            X509Certificate appCertificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(body.path("auth_cert").path("pem").asText()
                            .getBytes(StandardCharsets.US_ASCII)));
            String nonce = random();
            mNonces.put(normalize(mac), nonce);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, appCertificate.getPublicKey());
            String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal(nonce.getBytes(StandardCharsets.US_ASCII)));
            // 403 as the challenge: the app takes 401 and 403 alike (see route)
            exchange.reply(403, mMapper.createObjectNode().put("encrypted_nonce", encrypted).toString());
        } else if (decrypted.equals(mNonces.remove(normalize(mac)))) {
            if (!mHomes.containsKey(normalize(mac))) {
                addHome(mac, "Connect", null);
            }
            exchange.reply(201, "{}");
        } else {
            exchange.reply(403, error("invalid_nonce"));
        }
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    private String newRemoteAccessCode(Home home) {
        mRemoteAccessCodes.values().removeIf(code -> code.mHome == home);
        String code;
        do {
            code = String.format("%06d", mRandom.nextInt(1000000));
        } while (mRemoteAccessCodes.containsKey(code));
        mRemoteAccessCodes.put(code, new RemoteAccessCode(code, home, "code-" + random().substring(0, 16)));
        return code;
    }

    /** The code's entry, if it was generated and has not expired. */
    private RemoteAccessCode validCode(String code) {
        long now = System.currentTimeMillis();
        mRemoteAccessCodes.values().removeIf(entry -> entry.mExpiresAt < now);
        return mRemoteAccessCodes.get(code);
    }

    private ObjectNode codeOf(RemoteAccessCode code) {
        return mMapper.createObjectNode().put("remote_access_code", code.mCode)
                .put("expires_in", (code.mExpiresAt - System.currentTimeMillis()) / 1000).put("claimed", code.mClaimed);
    }

    private ObjectNode application(String clientId, String name) {
        ObjectNode application = mMapper.createObjectNode().put("application_name", name)
                .put("application_client_id", clientId).put("revocable", true).put("device_restricted", true);
        application.putObject("i18n").put("short_name", name);
        return application;
    }

    private static void page(Exchange exchange, String title, String content) {
        exchange.mContentType = "text/html; charset=utf-8";
        exchange.reply(200, "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + content + "</body></html>");
    }

    private String error(String error) {
        return mMapper.createObjectNode().put("error", error).toString();
    }

    private String random() {
        return new BigInteger(128, mRandom).toString(16);
    }

    private static String normalize(String mac) {
        return mac == null ? "" : mac.replaceAll("[^0-9A-Za-z]", "").toUpperCase();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Name/value pairs of a query string or form body. */
    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int equals = pair.indexOf('=');
                values.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static X509Certificate selfSigned(KeyPair keys) throws GeneralSecurityException {
        X500Name name = new X500Name("CN=Account Service Stand-in");
        long now = System.currentTimeMillis();
        try {
            return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                    BigInteger.valueOf(now), new Date(now - TimeUnit.DAYS.toMillis(1)),
                    new Date(now + TimeUnit.DAYS.toMillis(30)), name, keys.getPublic())
                    .addExtension(Extension.subjectAlternativeName, false,
                            new GeneralNames(new GeneralName(GeneralName.iPAddress, LOOPBACK)))
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        } catch (IOException | OperatorCreationException e) {
            throw new GeneralSecurityException(e);
        }
    }
}
