package com.dradalor.lutronconnect.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dradalor.cloudthings.AuthorizationErrorEnum;
import com.dradalor.cloudthings.AuthorizationException;
import com.dradalor.cloudthings.ProcessingException;
import com.dradalor.cloudthings.models.DeviceMetadataModel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Cloud jobs through the app's own DeviceLoginCommunicatorManager, HttpsClient included, against a
 * device-login stand-in on 127.0.0.1 (HTTPS with a throw-away self-signed certificate).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceLoginCommunicatorTest {

    private static final char[] PASSWORD = "changeit".toCharArray();

    private HttpsServer mServer;
    private SSLSocketFactory mDefaultSocketFactory;
    private String mTokenRequestBody;
    private String mDeviceTypeHeader;

    @Before
    public void startStandIn() throws Exception {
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
        mServer.createContext("/oauth/token", exchange -> {
            mTokenRequestBody = read(exchange);
            mDeviceTypeHeader = exchange.getRequestHeaders().getFirst("X-DeviceType");
            reply(exchange, 200, "{\"access_token\":\"token-1\",\"token_type\":\"bearer\"}");
        });
        mServer.createContext("/api/v1/users/devices", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if ("Bearer token-1".equals(auth)) {
                reply(exchange, 200, "[{\"serialnumber\":\"0012AB34CD56\",\"device_type\":\"Connect\",\"friendly_name\":\"Home\"}]");
            } else if ("Bearer malformed".equals(auth)) {
                reply(exchange, 400, "{\"error\":\"bad request\"}");
            } else {
                reply(exchange, 401, "{\"error\":\"invalid_token\"}");
            }
        });
        mServer.start();

        mDefaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        System.setProperty(CloudConfiguration.PROPERTY_DEVICE_LOGIN_URL, "127.0.0.1:" + mServer.getAddress().getPort());
    }

    @After
    public void stopStandIn() {
        System.clearProperty(CloudConfiguration.PROPERTY_DEVICE_LOGIN_URL);
        HttpsURLConnection.setDefaultSSLSocketFactory(mDefaultSocketFactory);
        mServer.stop(0);
    }

    @Test
    public void signInCodeIsExchangedForTokenAndHomeListIsRead() throws Exception {
        String token = DeviceLoginCommunicatorManager.getCommunicator().fetchAccessToken("code-7");

        assertEquals("token-1", token);
        assertTrue(mTokenRequestBody, mTokenRequestBody.contains("client_id=YOUR_APP_ID"));
        assertTrue(mTokenRequestBody, mTokenRequestBody.contains("grant_type=authorization_code"));
        assertTrue(mTokenRequestBody, mTokenRequestBody.contains("code=code-7"));
        assertEquals("Connect", mDeviceTypeHeader);

        List<DeviceMetadataModel> homes = DeviceLoginCommunicatorManager.getCommunicator().getAssociatedSystems(token);
        assertEquals(1, homes.size());
        assertEquals("0012AB34CD56", homes.get(0).getMacAddress());
        assertEquals("Home", homes.get(0).getFriendlyName());
    }

    @Test
    public void rejectedTokenGivesUnAuthorizedWithTheBody() throws Exception {
        try {
            DeviceLoginCommunicatorManager.getCommunicator().getAssociatedSystems("expired");
            fail("401 must not pass");
        } catch (AuthorizationException e) {
            assertEquals(AuthorizationErrorEnum.UnAuthorized, e.getError());
            assertTrue(e.getResponse(), e.getResponse().contains("invalid_token"));
        }
    }

    @Test(expected = ProcessingException.class)
    public void badRequestGivesProcessingException() throws Exception {
        DeviceLoginCommunicatorManager.getCommunicator().getAssociatedSystems("malformed");
    }

    private static String read(HttpExchange exchange) throws java.io.IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void reply(HttpExchange exchange, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
