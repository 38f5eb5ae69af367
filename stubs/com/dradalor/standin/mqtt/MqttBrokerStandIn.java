/*
 * A stand-in for the cloud's MQTT broker (which cannot be had in a build or test), through which the
 * app reaches a home from outside its network and the home's bridge answers it: the served moquette
 * broker, listening with TLS on 127.0.0.1 on a free port under a throw-away certificate that this
 * process trusts (StandInTrust), letting in only the accounts it has been given.
 */
package com.dradalor.standin.mqtt;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import com.dradalor.standin.StandInTrust;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.PermitAllAuthorizatorPolicy;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslProvider;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The broker. {@link #addAccount} the clients it lets in, {@link #start()} it, and reach it at
 * ssl://{@link #getHost()}:{@link #getPort()}.
 */
public final class MqttBrokerStandIn {

    private static final String HOST = "127.0.0.1";
    /** Largest MQTT message: a project XML goes in one LIP reply. */
    private static final int MAX_MESSAGE_BYTES = BrokerConstants.MB;

    private final Server mServer = new Server();
    private final Map<String, String> mAccounts = new ConcurrentHashMap<>();
    private final KeyPair mKeys;
    private final X509Certificate mCertificate;
    private boolean mStarted;
    private volatile int mPort;

    /** Makes the broker's key and its certificate for 127.0.0.1. */
    public MqttBrokerStandIn() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        mKeys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=MQTT Broker Stand-in");
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, new BigInteger(64, new SecureRandom()),
                new Date(now - TimeUnit.DAYS.toMillis(1)), new Date(now + TimeUnit.DAYS.toMillis(3650)), name,
                mKeys.getPublic());
        try {
            builder.addExtension(Extension.subjectAlternativeName, false,
                    new GeneralNames(new GeneralName(GeneralName.iPAddress, HOST)));
            mCertificate = new JcaX509CertificateConverter().getCertificate(
                    builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(mKeys.getPrivate())));
        } catch (IOException | OperatorCreationException e) {
            throw new GeneralSecurityException(e);
        }
    }

    /** A client the broker lets in (MQTT user name and password). */
    public void addAccount(String user, String password) {
        mAccounts.put(user, password);
    }

    /** Listens with TLS (MQTT over TLS only) on a free port of 127.0.0.1, keeping nothing on disk. */
    public synchronized void start() throws IOException, GeneralSecurityException {
        StandInTrust.trust(mCertificate);
        Properties properties = new Properties();
        properties.setProperty(BrokerConstants.HOST_PROPERTY_NAME, HOST);
        properties.setProperty(BrokerConstants.PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND);
        // a free port (the broker notes the port it bound only later, on its own thread)
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName(HOST))) {
            mPort = probe.getLocalPort();
        }
        properties.setProperty(BrokerConstants.SSL_PORT_PROPERTY_NAME, String.valueOf(mPort));
        properties.setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        properties.setProperty(BrokerConstants.ENABLE_TELEMETRY_NAME, "false");
        // NIO: the native epoll transport the broker brings is built for x86 only
        properties.setProperty(BrokerConstants.NETTY_EPOLL_PROPERTY_NAME, "false");
        properties.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "false");
        properties.setProperty(BrokerConstants.NETTY_MAX_BYTES_PROPERTY_NAME, String.valueOf(MAX_MESSAGE_BYTES));
        properties.setProperty(BrokerConstants.BUFFER_FLUSH_MS_PROPERTY_NAME,
                String.valueOf(BrokerConstants.IMMEDIATE_BUFFER_FLUSH));
        mServer.startServer(new MemoryConfig(properties), Collections.emptyList(), () -> {
            try {
                return SslContextBuilder.forServer(mKeys.getPrivate(), mCertificate).sslProvider(SslProvider.JDK).build();
            } catch (SSLException e) {
                throw new IllegalStateException(e);
            }
        }, (clientId, user, password) -> user != null && password != null
                && Arrays.equals(password, bytes(mAccounts.get(user))), new PermitAllAuthorizatorPolicy());
        mStarted = true;
    }

    public synchronized void stop() {
        if (mStarted) {
            mServer.stopServer();
            mStarted = false;
        }
    }

    public String getHost() {
        return HOST;
    }

    public int getPort() {
        return mPort;
    }

    /** The broker's certificate (its own root of trust). */
    public X509Certificate getCertificate() {
        return mCertificate;
    }

    private static byte[] bytes(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }
}
