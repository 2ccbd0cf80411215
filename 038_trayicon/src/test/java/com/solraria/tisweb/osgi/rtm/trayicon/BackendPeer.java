/*
 * Starts a JDK HttpServer on a free localhost port with a single root handler. The handler records
 * every request and replies with the status set for its path, or 404, with no body. The
 * constructor also writes the tray icon properties file with URLs pointing at that port and
 * reloads TrayIconProperties. A peer must therefore be created before code that reads those
 * properties runs. The system properties thin.client.path and tray.icon.properties must be set.
 */
package com.solraria.tisweb.osgi.rtm.trayicon;

import com.solraria.tisweb.osgi.rtm.trayicon.properties.TrayIconProperties;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test peer in place of the backend (login and user-details) on localhost, and the client folder
 * the tray icon reads (its properties file and the security/token config files under etc/).
 * Status codes are set per path by the tests; requests (method, path, Authorization, body) are
 * recorded.
 */
public final class BackendPeer implements AutoCloseable {

    public static final Path CLIENT_DIR = Paths.get(System.getProperty("thin.client.path"));
    public static final Path SECURITY_CFG = CLIENT_DIR.resolve("etc/security.cfg");
    public static final Path TOKEN_CFG = CLIENT_DIR.resolve("etc/token.cfg");

    /**
     * Concurrent collections because the handler runs on the server's threads while tests read
     * them.
     */
    public final Map<String, Integer> statusCodes = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public BackendPeer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // Recorded as method, path, Authorization header and body, separated by spaces. A
                // missing header appears as "null", and an empty body leaves a trailing space.
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                        + exchange.getRequestHeaders().getFirst("Authorization") + " "
                        + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // A length of -1 sends headers only; paths not listed get 404.
            exchange.sendResponseHeaders(statusCodes.getOrDefault(exchange.getRequestURI().getPath(), 404), -1);
            exchange.close();
        });
        server.start();
        Files.createDirectories(SECURITY_CFG.getParent());
        // The first character of the property is dropped, so a leading slash would not make
        // resolve() discard CLIENT_DIR.
        Files.write(CLIENT_DIR.resolve(System.getProperty("tray.icon.properties").substring(1)), List.of(
                "securityCfgPath=etc/security.cfg",
                "tokenCfgPath=etc/token.cfg",
                "loginUrl=http://localhost:" + port() + "/v1/auth/login",
                "userDetailsUrl=http://localhost:" + port() + "/v1/auth/user-details",
                "serviceName=TISWebRTMService",
                "connectTimeout=2000",
                "readTimeout=2000"));
        TrayIconProperties.reloadTrayIconProperties();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        // Stops at once; later requests to this port fail to connect, which tests use for the
        // no-answer case.
        server.stop(0);
    }
}
