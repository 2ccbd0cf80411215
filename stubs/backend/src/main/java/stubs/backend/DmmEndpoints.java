package stubs.backend;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Stand-in for the DMM backend ("TM") endpoints that the DMM client's local server (012) calls
 * for its status, port-registration and login jobs. All paths sit below the client's
 * {@code backend.additional.path} (system property {@code dmm.path}, default {@code /tm}) and
 * need a token issued by {@code /v1/auth/login} in the raw {@code Authorization} header (401
 * otherwise).
 * <ul>
 * <li>{@code GET /v1/me}: 200 {@code {"account","username"}} for a valid token.</li>
 * <li>{@code GET /v1/time}: 200 {@code {"actualTime":"<ISO instant>"}}, this machine's clock.</li>
 * <li>{@code POST /dmm-data-receiver-service/v1/register/clientport} body {@code {"portNumber":n}}:
 * stores the user's client port in {@code <data>/dmm-client-ports.json}, 200 with the stored
 * entry.</li>
 * <li>{@code GET /master-data-service/v1/settings/user/}: the user's display settings from
 * {@code <data>/dmm-user-settings.json} (key {@code account/username}, else the {@code default}
 * entry).</li>
 * </ul>
 */
public class DmmEndpoints implements Endpoints {

    static final String PREFIX = System.getProperty("dmm.path", "/tm");

    @Override
    public void register(Backend backend) {
        backend.handle(PREFIX + "/v1/me", exchange -> {
            Optional<Accounts.User> user = backend.authorizedUser(exchange);
            if (user.isPresent()) {
                backend.sendJson(exchange, 200, Map.of("account", user.get().account, "username", user.get().username));
            }
        });

        backend.handle(PREFIX + "/v1/time", exchange -> {
            if (backend.authorizedUser(exchange).isPresent()) {
                backend.sendJson(exchange, 200, Map.of("actualTime", Instant.now().toString()));
            }
        });

        backend.handle(PREFIX + "/dmm-data-receiver-service/v1/register/clientport", exchange -> {
            Optional<Accounts.User> user = backend.authorizedUser(exchange);
            if (user.isEmpty()) {
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                backend.sendEmpty(exchange, 405);
                return;
            }
            JsonNode body = backend.readJson(exchange);
            if (!body.path("portNumber").canConvertToInt()) {
                backend.sendJson(exchange, 400, Map.of("message", "portNumber missing"));
                return;
            }
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("portNumber", body.path("portNumber").asInt());
            entry.put("registeredAt", Instant.now().toString());
            synchronized (this) {
                Path file = backend.dataDir().resolve("dmm-client-ports.json");
                Map<String, Object> ports = read(backend, file);
                ports.put(key(user.get()), entry);
                backend.json().writerWithDefaultPrettyPrinter().writeValue(file.toFile(), ports);
            }
            Backend.log("client port of " + key(user.get()) + " is " + entry.get("portNumber"));
            backend.sendJson(exchange, 200, entry);
        });

        backend.handle(PREFIX + "/master-data-service/v1/settings/user/", exchange -> {
            Optional<Accounts.User> user = backend.authorizedUser(exchange);
            if (user.isEmpty()) {
                return;
            }
            Path file = backend.dataDir().resolve("dmm-user-settings.json");
            if (!Files.exists(file)) {
                Map<String, Object> defaults = Map.of("default", Map.of(
                        "driverDisplaySettings", "FIRST_NAME_LAST_NAME",
                        "vehicleDisplaySettings", "REGISTRATION",
                        "siteDisplaySettings", "NAME_REFERENCE"));
                backend.json().writerWithDefaultPrettyPrinter().writeValue(file.toFile(), defaults);
            }
            Map<String, Object> settings = read(backend, file);
            Object result = settings.getOrDefault(key(user.get()), settings.get("default"));
            if (result == null) {
                backend.sendEmpty(exchange, 404);
            } else {
                backend.sendJson(exchange, 200, result);
            }
        });
    }

    private static String key(Accounts.User user) {
        return user.account + "/" + user.username;
    }

    private static Map<String, Object> read(Backend backend, Path file) throws IOException {
        return Files.exists(file)
                ? backend.json().readValue(file.toFile(), new TypeReference<LinkedHashMap<String, Object>>() { })
                : new LinkedHashMap<>();
    }
}
