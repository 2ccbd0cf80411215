package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Stand-in for the backend's login and user-details endpoints (026 rest client, 038 tray icon).
 * <ul>
 * <li>{@code POST|GET /v1/auth/login} body {@code {"account","username","password"}}: 200
 * {@code {"token":"…"}} for a known user, 401 otherwise.</li>
 * <li>{@code GET /v1/auth/user-details} with {@code Authorization: <raw token>}: 200
 * {@code {"userDetails":{"accountID":…,"account":…,"username":…}}} for a valid token, 401
 * otherwise.</li>
 * </ul>
 */
public class AuthEndpoints implements Endpoints {

    @Override
    public void register(Backend backend) {
        backend.handle("/v1/auth/login", exchange -> {
            JsonNode body = backend.readJson(exchange);
            Optional<Accounts.User> user = backend.accounts().authenticate(
                    body.path("account").asText(null),
                    body.path("username").asText(null),
                    body.path("password").asText(null));
            if (user.isEmpty()) {
                backend.sendJson(exchange, 401, Map.of("errorCode", 401, "errorMessage", "Bad credentials"));
                return;
            }
            backend.sendJson(exchange, 200, Map.of("token", backend.accounts().issueToken(user.get())));
        });

        backend.handle("/v1/auth/user-details", exchange -> {
            Optional<Accounts.User> user = backend.authorizedUser(exchange);
            if (user.isEmpty()) {
                return;
            }
            Map<String, Object> details = new LinkedHashMap<>();
            details.put("accountID", user.get().accountId);
            details.put("account", user.get().account);
            details.put("username", user.get().username);
            backend.sendJson(exchange, 200, Map.of("userDetails", details));
        });
    }
}
