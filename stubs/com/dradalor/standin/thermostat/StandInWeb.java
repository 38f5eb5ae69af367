/*
 * Part of the thermostat cloud stand-ins (stand-ins for the Honeywell and Nest clouds, which cannot
 * be had in a build or test): what they share. Each is an HTTPS server on 127.0.0.1 under its own
 * throw-away certificate (for ip 127.0.0.1), which the phone trusts (StandInTrust), and each serves
 * the OAuth sign-in a browser goes through: a page with a sign-in form, whose accepted sign-in is
 * answered by a redirect to the app's registered callback with a code.
 */
package com.dradalor.standin.thermostat;

import com.dradalor.standin.StandInTrust;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The HTTPS side of a thermostat cloud stand-in: the server, its users, the OAuth sign-in page and
 * the codes it hands out.
 */
abstract class StandInWeb {

    private static final char[] STORE_PASSWORD = "stand-in".toCharArray();

    final SSLContext mTls;
    private final HttpsServer mServer;
    /** The app as registered at the cloud: its client id, secret and redirect. */
    final String mClientId;
    final String mClientSecret;
    final String mRedirectUri;
    private final Map<String, String> mPasswords = new ConcurrentHashMap<>();
    /** Codes handed out by the sign-in and not yet exchanged, with the user each is for. */
    private final Map<String, String> mCodes = new ConcurrentHashMap<>();

    StandInWeb(String clientId, String clientSecret, String redirectUri) throws Exception {
        mClientId = clientId;
        mClientSecret = clientSecret;
        mRedirectUri = redirectUri;
        mTls = newTlsContext();
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(mTls));
        mServer.createContext("/", exchange -> {
            try {
                handle(exchange, exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        parseForm(exchange.getRequestURI().getRawQuery()));
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        mServer.start();
        // One request to itself: it serves, and the JDK's TLS is set up on the starting thread
        // (under Robolectric, its first set-up on a pool thread fails)
        ((HttpsURLConnection) new URL("https://" + getAuthority() + "/").openConnection()).getResponseCode();
    }

    /** host:port of the HTTPS server. */
    public String getAuthority() {
        return "127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** An account that can sign in on the page. */
    public void addUser(String user, String password) {
        mPasswords.put(user, password);
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Answers one request; query holds the URL's query parameters. */
    abstract void handle(HttpExchange exchange, String method, String path, Map<String, String> query) throws Exception;

    /**
     * The sign-in page (GET) and its form (POST): a sign-in of a known user with the right password
     * is redirected to the registered callback with a new code and the state it was asked with.
     */
    void signInPage(HttpExchange exchange, String method, Map<String, String> query) throws IOException {
        String message = "";
        if ("POST".equals(method)) {
            query = parseForm(body(exchange));
            String user = query.get("username");
            if (user != null && String.valueOf(query.get("password")).equals(mPasswords.get(user))) {
                String code = UUID.randomUUID().toString();
                mCodes.put(code, user);
                exchange.getResponseHeaders().set("Location", mRedirectUri + "?code=" + code
                        + "&state=" + URLEncoder.encode(String.valueOf(query.get("state")), "UTF-8"));
                send(exchange, 302, "text/plain", "");
                return;
            }
            message = "<p>Wrong user name or password</p>";
        } else if (!mClientId.equals(query.get("client_id"))
                || (query.containsKey("redirect_uri") && !mRedirectUri.equals(query.get("redirect_uri")))) {
            send(exchange, 400, "text/html", "<html><body>Unknown application</body></html>");
            return;
        }
        send(exchange, 200, "text/html", "<html><body><form method=\"post\" action=\"" + exchange.getRequestURI().getPath()
                + "\">" + message + "<input name=\"username\"/><input name=\"password\" type=\"password\"/>"
                + "<input type=\"hidden\" name=\"state\" value=\"" + query.get("state") + "\"/>"
                + "<input type=\"submit\" value=\"Sign in\"/></form></body></html>");
    }

    /** @return the user the code was handed to, once; null for an unknown or used code */
    String exchangeCode(String code) {
        return code == null ? null : mCodes.remove(code);
    }

    static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int equals = pair.indexOf('=');
                values.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return values;
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** A key and self-signed certificate for ip 127.0.0.1, trusted by the phone from now on. */
    private static SSLContext newTlsContext() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=127.0.0.1");
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, new BigInteger(64, new SecureRandom()),
                new Date(now - 86400000L), new Date(now + 86400000L * 365), name, keys.getPublic());
        builder.addExtension(Extension.subjectAlternativeName, false,
                new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        StandInTrust.trust(certificate);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("server", keys.getPrivate(), STORE_PASSWORD, new Certificate[] {certificate});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
