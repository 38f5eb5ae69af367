package com.dradalor.bridgesetup;

import com.dradalor.sharedutils.SecurityUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.json.JSONObject;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.openssl.PEMParser;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;

/**
 * Test-only stand-in for the bridge's LAP pairing port: TLS on 127.0.0.1:8083, one JSON message
 * per line. Answers /certificate/root, /system/macaddress, the CSR and wipe commands of /pair, and
 * pushes the PhysicalAccess permission when its button is pressed. Its root key signs the CSRs.
 */
public class FakeLapBridge implements AutoCloseable {
    static final int LAP_PORT = 8083;

    private final String mMacAddress;
    private final KeyPair mRootKeyPair;
    private final X509Certificate mRootCert;
    private final SSLContext mSslContext;
    private SSLServerSocket mServerSocket;
    private final CountDownLatch mConnected = new CountDownLatch(1);
    private volatile PrintWriter mOut;

    FakeLapBridge(String macAddress) throws Exception {
        this(macAddress, SecurityUtils.generateASK(), null);
    }

    /**
     * @param rootCert the bridge's root certificate for rootKeyPair; null makes a new self-signed one
     */
    public FakeLapBridge(String macAddress, KeyPair rootKeyPair, X509Certificate rootCert) throws Exception {
        mMacAddress = macAddress;
        mRootKeyPair = rootKeyPair;
        mRootCert = rootCert != null ? rootCert : SecurityUtils.generateSignedCertificate("Fake bridge root", mRootKeyPair);

        KeyStore serverStore = KeyStore.getInstance("PKCS12");
        serverStore.load(null);
        char[] password = "fake".toCharArray();
        serverStore.setKeyEntry("bridge", mRootKeyPair.getPrivate(), password, new Certificate[]{mRootCert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(serverStore, password);
        mSslContext = SSLContext.getInstance("TLSv1.2");
        mSslContext.init(kmf.getKeyManagers(), null, null);
    }

    /**
     * Starts answering on the pairing port.
     */
    public void start() throws IOException {
        mServerSocket = (SSLServerSocket) mSslContext.getServerSocketFactory().createServerSocket();
        mServerSocket.setReuseAddress(true);
        mServerSocket.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), LAP_PORT));
        Thread acceptor = new Thread(this::acceptLoop, "FakeLapBridge");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    X509Certificate getRootCert() {
        return mRootCert;
    }

    public String getRootCertPem() throws IOException {
        return SecurityUtils.getPemFromCertificate(mRootCert);
    }

    /**
     * The user pressed the button: the bridge grants physical access on the open connection.
     */
    public void pressButton() throws InterruptedException {
        mConnected.await(10, TimeUnit.SECONDS);
        send("{\"Header\":{\"MessageBodyType\":\"OneStatusDefinition\"},"
                + "\"Body\":{\"Status\":{\"Permissions\":[\"Public\",\"PhysicalAccess\"]}}}");
    }

    private void acceptLoop() {
        while (!mServerSocket.isClosed()) {
            try {
                Socket socket = mServerSocket.accept();
                Thread reader = new Thread(() -> serve(socket), "FakeLapBridge-connection");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()))) {
            mOut = new PrintWriter(new OutputStreamWriter(s.getOutputStream()), true);
            mConnected.countDown();
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject request = new JSONObject(line);
                JSONObject header = request.getJSONObject("Header");
                String url = header.getString("Url");
                JSONObject replyHeader = new JSONObject();
                replyHeader.put("ClientTag", header.optString("ClientTag"));
                replyHeader.put("Url", url);
                JSONObject reply = new JSONObject().put("Header", replyHeader);
                if ("/certificate/root".equals(url)) {
                    replyHeader.put("StatusCode", "200 OK");
                    reply.put("Body", new JSONObject().put("Certificate",
                            new JSONObject().put("Certificate", getRootCertPem())));
                } else if ("/system/macaddress".equals(url)) {
                    replyHeader.put("StatusCode", "200 OK");
                    reply.put("Body", new JSONObject().put("MACAddress",
                            new JSONObject().put("MACAddress", mMacAddress)));
                } else if ("/pair".equals(url) && "CSR".equals(request.getJSONObject("Body").getString("CommandType"))) {
                    String csr = request.getJSONObject("Body").getJSONObject("Parameters").getString("CSR");
                    replyHeader.put("StatusCode", "200 OK");
                    reply.put("Body", new JSONObject().put("SigningResult", new JSONObject()
                            .put("Certificate", sign(csr))
                            .put("RootCertificate", getRootCertPem())));
                } else if ("/pair".equals(url)) {
                    replyHeader.put("StatusCode", "204 No Content");
                } else {
                    replyHeader.put("StatusCode", "404 NotFound");
                }
                send(reply.toString());
            }
        } catch (Exception e) {
            // Connection closed by the app.
        }
    }

    private String sign(String csrPem) throws Exception {
        PKCS10CertificationRequest csr;
        try (PEMParser parser = new PEMParser(new StringReader(csrPem))) {
            csr = (PKCS10CertificationRequest) parser.readObject();
        }
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(
                X500Name.getInstance(mRootCert.getSubjectX500Principal().getEncoded()),
                BigInteger.valueOf(now), new Date(now - 60_000), new Date(now + 86_400_000L),
                csr.getSubject(), csr.getSubjectPublicKeyInfo());
        byte[] encoded = builder.build(new JcaContentSignerBuilder("SHA256withRSA")
                .build(mRootKeyPair.getPrivate())).getEncoded();
        Certificate cert = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(encoded));
        return SecurityUtils.getPemFromCertificate(cert);
    }

    private synchronized void send(String message) {
        PrintWriter out = mOut;
        if (out != null) {
            out.println(message);
        }
    }

    @Override
    public void close() throws IOException {
        if (mServerSocket != null) {
            mServerSocket.close();
        }
    }
}
