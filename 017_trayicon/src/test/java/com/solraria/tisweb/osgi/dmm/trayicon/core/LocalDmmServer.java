/*
 * A lazily created, single HTTPS server on a free localhost port. It also prepares the files the
 * tray application reads before it connects. The constructor makes a new key pair with the JDK's
 * keytool and puts that certificate into a JKS trust store. It then starts the server and writes
 * the tray properties file and the instance status file with the port. One handler takes every
 * request: it records it as "METHOD URI" and answers from the per-path replies the tests set. The
 * system properties dmm.client.path, karaf.data and tray.icon.properties must be set before the
 * class loads.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.core;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Test peer in place of the local DMM server (012): HTTPS on localhost with a certificate made by
 * keytool, and the client folder the tray icon reads (instance file, trust store, 012's instance
 * status file with the port). Replies are set per path by the tests; requests are recorded.
 */
public final class LocalDmmServer {

    /**
     * Read when the class loads; if the property is missing, Paths.get gets null and the class
     * fails to load.
     */
    static final Path CLIENT_DIR = Paths.get(System.getProperty("dmm.client.path"));
    static final Path DATA_DIR = Paths.get(System.getProperty("karaf.data"));
    private static final String STORE_PASSWORD = "changeit";
    private static LocalDmmServer instance;

    /**
     * Keyed by path without the query; each value is {status, body}. A concurrent map because
     * tests write it while the server thread reads it.
     */
    final Map<String, String[]> replies = new ConcurrentHashMap<>();
    /**
     * Appended on the server's thread and read by tests, so a copy-on-write list keeps reads
     * consistent.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpsServer server;

    private LocalDmmServer() throws Exception {
        Files.createDirectories(DATA_DIR);
        Path serverStore = CLIENT_DIR.resolve("server.p12");
        // keytool refuses to add the localhost alias to a store that already has it, so any old
        // store is removed first.
        Files.deleteIfExists(serverStore);
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", serverStore.toString(), "-storepass", STORE_PASSWORD).inheritIO().start();
        // A non-zero exit means no key store was made, so setup stops.
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(serverStore.toFile())) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        // the tray icon's trust store: JKS with the password its request handler uses
        KeyStore trustStore = KeyStore.getInstance("JKS");
        // Loading from null creates an empty store to fill.
        trustStore.load(null, null);
        // Only the server's certificate goes into the trust store, not its private key.
        trustStore.setCertificateEntry("localhost", keyStore.getCertificate("localhost"));
        try (OutputStream out = Files.newOutputStream(CLIENT_DIR.resolve("truststore.jks"))) {
            trustStore.store(out, "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray());
        }

        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, STORE_PASSWORD.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null trust managers and random source mean the defaults; no client certificate is
        // configured here.
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 gets a free port, and backlog 0 uses the system default.
        server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // Looked up by path only, so "/api/v1/registerclientport?token=abc" gets the reply set
            // for "/api/v1/registerclientport"; unknown paths get 404 with no body.
            String[] reply = replies.getOrDefault(exchange.getRequestURI().getPath(), new String[] {"404", ""});
            byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
            // Length -1 tells the server there is no body; otherwise the exact byte count is sent.
            exchange.sendResponseHeaders(Integer.parseInt(reply[0]), body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();

        // The ${...} placeholders are written as they stand, for the tray application to expand
        // when it reads the file.
        Files.write(CLIENT_DIR.resolve(System.getProperty("tray.icon.properties")), List.of(
                "checkStatusUrl=https://localhost:${instance.client.port}/api/v1/status/check",
                "checkVersionUrl=https://localhost:${instance.client.port}/api/v1/version/check",
                "triggerRegisterClientPortUrl=https://localhost:${instance.client.port}/api/v1/registerclientport",
                "karafInstanceProperties=${karaf.data}/dmm-http-server-instance-status.properties",
                "keystorePath=${dmm.client.path}truststore.jks"));
        writePort(server.getAddress().getPort());
    }

    /**
     * Synchronized so concurrent first calls still create only one server; it is never stopped and
     * lasts for the JVM.
     */
    public static synchronized LocalDmmServer get() throws Exception {
        if (instance == null) {
            instance = new LocalDmmServer();
        }
        return instance;
    }

    /** What 012 writes when its port is known. */
    public void writePort(int port) throws IOException {
        // Overwrites the status file, so a test can point the tray application at another port.
        Files.write(DATA_DIR.resolve("dmm-http-server-instance-status.properties"),
                List.of("instance.client.port=" + port));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Replaces any earlier reply for the same path; the status is stored as text and parsed by the
     * handler.
     */
    public void reply(String path, int status, String body) {
        replies.put(path, new String[] {Integer.toString(status), body});
    }
}
