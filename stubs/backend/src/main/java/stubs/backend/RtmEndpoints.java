package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Stand-in for the RTM backend's health-check, account, company-card, DLD and reminder services
 * (called by 030, 031, 032, 033, 036). State lives in {@link RtmStore}. Every call needs the raw
 * token in {@code Authorization} (401 otherwise), except marking services expired, which takes
 * Basic auth with user "client".
 * <ul>
 * <li>{@code GET /v1/rtm/accounts/sub-accounts}: page {@code {"content":[{"accountId"}],…}} of the
 * user's sub-accounts.</li>
 * <li>{@code GET /v1/rtm/health-check/services?accountIds=&hostName=}: the services of that host
 * for those accounts, {@code [{"authServiceId","accountId","online"}]}.</li>
 * <li>{@code POST /v1/rtm/health-check/clients} ClientData: registers one service per allowed
 * account id not yet registered for the host; replies the new services.</li>
 * <li>{@code PUT /v1/rtm/health-check/services} {@code {"serviceIds","version"}}: marks them alive.</li>
 * <li>{@code PUT /v1/rtm/health-check/services/expired} {@code [ids]} (Basic): marks them expired.</li>
 * <li>{@code PUT /v1/rtm/health-check/cards} {@code {"relatedAccountIdWithCardNumber","hostname"}}:
 * records where each card was seen.</li>
 * <li>{@code GET /v1/rtm/company-cards/available?accountIds=}: cards of those accounts.</li>
 * <li>{@code POST /v1/rtm/company-cards/group} {@code [serials]}: the known cards among them.</li>
 * <li>{@code POST /v1/rtm/company-cards} {@code {"accountId","hostComputer","cardExtendedSerialNumbers"}}:
 * adds unknown cards with the dummy number; {@code PUT} the same path with the card's
 * identification data replaces it.</li>
 * <li>{@code GET /v1/rtm/dlds/online?accountIds=}: online DLDs {@code [{"accountId","serialId"}]}.</li>
 * <li>{@code GET /v1/rtm/reminders?accountIds=}: due reminders of DLDs whose account has a
 * registered company card.</li>
 * </ul>
 */
public class RtmEndpoints implements Endpoints {

    private Backend backend;
    private RtmStore store;

    @Override
    public void register(Backend backend) throws Exception {
        this.backend = backend;
        this.store = RtmStore.of(backend);

        backend.handle("/v1/rtm/accounts/sub-accounts", exchange -> {
            Optional<Accounts.User> user = backend.authorizedUser(exchange);
            if (user.isEmpty()) {
                return;
            }
            List<Map<String, Object>> content = new ArrayList<>();
            user.get().subAccountIds.forEach(id -> content.add(Map.of("accountId", id)));
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("content", content);
            page.put("totalElements", content.size());
            page.put("totalPages", 1);
            page.put("number", 0);
            page.put("size", content.size());
            backend.sendJson(exchange, 200, page);
        });

        backend.handle("/v1/rtm/health-check/services/expired", this::markExpired);
        backend.handle("/v1/rtm/health-check/services", exchange -> {
            Optional<Accounts.User> user = backend.authorizedUser(exchange);
            if (user.isEmpty()) {
                return;
            }
            if ("GET".equals(exchange.getRequestMethod())) {
                checkServices(exchange);
            } else {
                updateServices(exchange);
            }
        });
        backend.handle("/v1/rtm/health-check/clients", this::registerClient);
        backend.handle("/v1/rtm/health-check/cards", this::cardStatus);

        backend.handle("/v1/rtm/company-cards/available", exchange -> {
            if (backend.authorizedUser(exchange).isEmpty()) {
                return;
            }
            List<Integer> ids = RtmStore.ids(backend.query(exchange).get("accountIds"));
            List<Map<String, Object>> result = new ArrayList<>();
            synchronized (store) {
                for (RtmStore.CompanyCard card : store.data().companyCards) {
                    if (ids.contains(card.accountId)) {
                        Map<String, Object> dto = new LinkedHashMap<>();
                        dto.put("accountId", card.accountId);
                        dto.put("hostComputer", card.hostComputer);
                        dto.put("companyCardNumber", card.companyCardNumber);
                        dto.put("companyCardSerialNumber", card.companyCardSerialNumber);
                        dto.put("expiryDate", card.expiryDateMillis);
                        result.add(dto);
                    }
                }
            }
            backend.sendJson(exchange, 200, result);
        });
        backend.handle("/v1/rtm/company-cards/group", exchange -> {
            if (backend.authorizedUser(exchange).isEmpty()) {
                return;
            }
            JsonNode serials = backend.readJson(exchange);
            List<Map<String, Object>> result = new ArrayList<>();
            for (JsonNode serial : serials) {
                store.card(serial.asText()).ifPresent(card -> result.add(cardDto(card)));
            }
            backend.sendJson(exchange, 200, result);
        });
        backend.handle("/v1/rtm/company-cards", this::companyCards);

        backend.handle("/v1/rtm/dlds/online", exchange -> {
            if (backend.authorizedUser(exchange).isEmpty()) {
                return;
            }
            List<Integer> ids = RtmStore.ids(backend.query(exchange).get("accountIds"));
            List<Map<String, Object>> result = new ArrayList<>();
            synchronized (store) {
                store.data().dlds.stream().filter(d -> d.online && ids.contains(d.accountId))
                        .forEach(d -> result.add(Map.of("accountId", d.accountId, "serialId", d.serialId)));
            }
            backend.sendJson(exchange, 200, result);
        });

        backend.handle("/v1/rtm/reminders", exchange -> {
            if (backend.authorizedUser(exchange).isEmpty()) {
                return;
            }
            List<Integer> ids = RtmStore.ids(backend.query(exchange).get("accountIds"));
            List<Map<String, Object>> result = new ArrayList<>();
            synchronized (store) {
                for (RtmStore.Reminder reminder : store.data().reminders) {
                    Optional<RtmStore.Dld> dld = store.dld(reminder.serialId);
                    Optional<RtmStore.CompanyCard> card = store.data().companyCards.stream()
                            .filter(c -> c.accountId == reminder.accountId)
                            .filter(c -> !RtmStore.DUMMY_CARD_NUMBER.equals(c.companyCardNumber))
                            .findFirst();
                    if (reminder.done || !ids.contains(reminder.accountId) || dld.isEmpty() || !dld.get().online
                            || card.isEmpty()) {
                        continue;
                    }
                    Map<String, Object> dto = new LinkedHashMap<>();
                    dto.put("reminderIds", List.of(reminder.reminderId));
                    dto.put("serialId", reminder.serialId);
                    dto.put("vehicleRegistrationNumber", dld.get().vehicleRegistrationNumber);
                    dto.put("companyCardNumber", card.get().companyCardSerialNumber);
                    dto.put("downloadDataRequest", Base64.getEncoder().encodeToString(
                            ("download " + reminder.serialId).getBytes(StandardCharsets.US_ASCII)));
                    dto.put("accountId", reminder.accountId);
                    result.add(dto);
                }
            }
            backend.sendJson(exchange, 200, result);
        });
    }

    private void checkServices(HttpExchange exchange) throws Exception {
        Map<String, String> query = backend.query(exchange);
        List<Integer> ids = RtmStore.ids(query.get("accountIds"));
        String host = query.get("hostName");
        List<Map<String, Object>> result = new ArrayList<>();
        synchronized (store) {
            for (RtmStore.Service service : store.data().services) {
                if (ids.contains(service.accountId) && service.hostName.equals(host)) {
                    result.add(serviceDto(service));
                }
            }
        }
        backend.sendJson(exchange, 200, result);
    }

    private void updateServices(HttpExchange exchange) throws Exception {
        JsonNode body = backend.readJson(exchange);
        int updated = 0;
        synchronized (store) {
            for (JsonNode id : body.path("serviceIds")) {
                for (RtmStore.Service service : store.data().services) {
                    if (service.authServiceId == id.asInt()) {
                        service.version = body.path("version").asText(null);
                        service.lastUpdateMillis = System.currentTimeMillis();
                        service.expired = false;
                        updated++;
                    }
                }
            }
            store.save();
        }
        if (updated == 0) {
            sendError(exchange, 404, 104, "Unknown service ids");
            return;
        }
        backend.sendEmpty(exchange, 200);
    }

    private void markExpired(HttpExchange exchange) throws Exception {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String user = null;
        if (auth != null && auth.startsWith("Basic ")) {
            String decoded = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            user = decoded.contains(":") ? decoded.substring(0, decoded.indexOf(':')) : decoded;
        }
        if (!"client".equals(user)) {
            sendError(exchange, 401, 401, "Basic authentication of the client required");
            return;
        }
        JsonNode ids = backend.readJson(exchange);
        synchronized (store) {
            for (JsonNode id : ids) {
                store.data().services.stream().filter(s -> s.authServiceId == id.asInt()).forEach(s -> s.expired = true);
            }
            store.save();
        }
        backend.sendEmpty(exchange, 200);
    }

    private void registerClient(HttpExchange exchange) throws Exception {
        Optional<Accounts.User> user = backend.authorizedUser(exchange);
        if (user.isEmpty()) {
            return;
        }
        JsonNode body = backend.readJson(exchange);
        String host = body.path("hostName").asText();
        List<Integer> allowed = RtmStore.allowed(user.get());
        List<Map<String, Object>> created = new ArrayList<>();
        synchronized (store) {
            for (JsonNode id : body.path("accountIds")) {
                int accountId = id.asInt();
                boolean known = store.data().services.stream()
                        .anyMatch(s -> s.accountId == accountId && s.hostName.equals(host));
                if (!allowed.contains(accountId) || known) {
                    continue;
                }
                RtmStore.Service service = new RtmStore.Service();
                service.authServiceId = store.data().nextServiceId++;
                service.accountId = accountId;
                service.hostName = host;
                service.version = body.path("version").asText(null);
                service.lastUpdateMillis = System.currentTimeMillis();
                store.data().services.add(service);
                created.add(serviceDto(service));
            }
            store.save();
        }
        if (created.isEmpty()) {
            sendError(exchange, 404, 106, "No account to register");
            return;
        }
        backend.sendJson(exchange, 200, created);
    }

    private void cardStatus(HttpExchange exchange) throws Exception {
        if (backend.authorizedUser(exchange).isEmpty()) {
            return;
        }
        JsonNode body = backend.readJson(exchange);
        String host = body.path("hostname").asText(null);
        synchronized (store) {
            body.path("relatedAccountIdWithCardNumber").fields().forEachRemaining(entry -> {
                for (JsonNode serial : entry.getValue()) {
                    store.card(serial.asText()).ifPresent(card -> {
                        card.seenOnHost = host;
                        card.seenAtMillis = System.currentTimeMillis();
                    });
                }
            });
            store.save();
        }
        backend.sendEmpty(exchange, 200);
    }

    private void companyCards(HttpExchange exchange) throws Exception {
        Optional<Accounts.User> user = backend.authorizedUser(exchange);
        if (user.isEmpty()) {
            return;
        }
        JsonNode body = backend.readJson(exchange);
        if ("POST".equals(exchange.getRequestMethod())) {
            int accountId = body.path("accountId").asInt();
            if (!RtmStore.allowed(user.get()).contains(accountId)) {
                sendError(exchange, 403, 106, "Account not found");
                return;
            }
            synchronized (store) {
                for (JsonNode serial : body.path("cardExtendedSerialNumbers")) {
                    if (store.card(serial.asText()).isPresent()) {
                        continue;
                    }
                    RtmStore.CompanyCard card = new RtmStore.CompanyCard();
                    card.accountId = accountId;
                    card.hostComputer = body.path("hostComputer").asText(null);
                    card.companyCardNumber = RtmStore.DUMMY_CARD_NUMBER;
                    card.companyCardSerialNumber = serial.asText();
                    // Not known before the card's identification file has been read.
                    card.expiryDateMillis = System.currentTimeMillis();
                    store.data().companyCards.add(card);
                }
                store.save();
            }
            backend.sendEmpty(exchange, 200);
            return;
        }
        synchronized (store) {
            Optional<RtmStore.CompanyCard> card = store.card(body.path("companyCardSerialNumber").asText());
            if (card.isEmpty() || !RtmStore.allowed(user.get()).contains(card.get().accountId)) {
                sendError(exchange, 404, 104, "Unknown company card");
                return;
            }
            card.get().companyCardNumber = body.path("companyCardNumber").asText();
            card.get().memberStateCode = body.path("memberStateCode").asText(null);
            card.get().expiryDateMillis = LocalDate.parse(body.path("expiryDate").asText())
                    .atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
            store.save();
        }
        backend.sendEmpty(exchange, 200);
    }

    private static Map<String, Object> serviceDto(RtmStore.Service service) {
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("authServiceId", service.authServiceId);
        dto.put("accountId", service.accountId);
        dto.put("online", !service.expired);
        return dto;
    }

    private static Map<String, Object> cardDto(RtmStore.CompanyCard card) {
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("accountId", card.accountId);
        dto.put("companyCardNumber", card.companyCardNumber);
        dto.put("companyCardSerialNumber", card.companyCardSerialNumber);
        return dto;
    }

    /** A RestApiError reply as the RTM services send it. */
    static void sendError(Backend backend, HttpExchange exchange, int status, int code, String message)
            throws java.io.IOException {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("errorCode", code);
        error.put("errorMessage", message);
        error.put("errorTimestamp", Instant.now().toString());
        backend.sendJson(exchange, status, error);
    }

    private void sendError(HttpExchange exchange, int status, int code, String message) throws java.io.IOException {
        sendError(backend, exchange, status, code, message);
    }
}
