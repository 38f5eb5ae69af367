package com.dradalor.lutronconnect.cloud;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * For tests: a device-login stand-in on 127.0.0.1 (HTTPS, throw-away self-signed certificate) that
 * answers each path with a canned status and body, records the requests ("METHOD path|Authorization|body"),
 * and points CloudConfiguration and the default HTTPS socket factory at itself until {@link #stop()}.
 */
public final class CloudStandIn {

    private static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpsServer mServer;
    private final SSLSocketFactory mDefaultSocketFactory;
    private final Map<String, Object[]> mReplies = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public CloudStandIn() throws Exception {
        File keyStoreFile = new File(Files.createTempDirectory("cloud").toFile(), "standin.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "1",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keyStoreFile.getPath(), "-storepass", new String(PASSWORD))
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        mServer.createContext("/", this::handle);
        mServer.start();

        mDefaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        System.setProperty(CloudConfiguration.PROPERTY_DEVICE_LOGIN_URL, getAuthority());
    }

    /** host:port of the stand-in. */
    public String getAuthority() {
        return "127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Answers requests to the path (without query) with the status and body. */
    public CloudStandIn reply(String path, int status, String body) {
        mReplies.put(path, new Object[]{status, body});
        return this;
    }

    /** The first recorded request that starts with "METHOD path", or null. */
    public String request(String methodAndPath) {
        for (String request : requests) {
            if (request.startsWith(methodAndPath + "|")) {
                return request;
            }
        }
        return null;
    }

    public void stop() {
        System.clearProperty(CloudConfiguration.PROPERTY_DEVICE_LOGIN_URL);
        HttpsURLConnection.setDefaultSSLSocketFactory(mDefaultSocketFactory);
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path + "|"
                + exchange.getRequestHeaders().getFirst("Authorization") + "|" + body);
        Object[] reply = mReplies.getOrDefault(path, new Object[]{404, "{}"});
        byte[] bytes = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders((Integer) reply[0], bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
