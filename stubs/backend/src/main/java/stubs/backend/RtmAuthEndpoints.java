package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Stand-in for the RTM backend's remote company-card authentication relay (called by 028). The
 * real backend drives a vehicle unit through the client; this stand-in keeps one session per task
 * uuid and drives a short, fixed APDU script against the company card instead:
 * SELECT EF_ICC, READ BINARY 9 bytes (bytes 1..8 must be the card's extended serial number the
 * task names) and SELECT of the tachograph application by AID (which leaves it selected, as a real
 * authentication does, for the identification file read that follows); every answer must end in
 * 90 00. Then it reports success; any other answer reports failure.
 * <ul>
 * <li>{@code PUT /v1/rtm/auth/cmrg} CommandCMRG: opens the session; the DLD must be online and of
 * an allowed account, each reminder due and not in another session (errors 106/105/108/110).</li>
 * <li>{@code PUT /v1/rtm/auth/cmrr} task data: the vehicle's CMRR; the first poll of a session
 * answers error 101 (the vehicle has not answered yet).</li>
 * <li>{@code PUT /v1/rtm/auth/ccad} CommandCCAD: the card's ATR, an APDU answer, or
 * REMOTE_DOWNLOAD to start the download of the session's reminders.</li>
 * <li>{@code PUT /v1/rtm/auth/dtad} task data: the next step: {@code authData} (an APDU),
 * {@code authSuccess}, or after REMOTE_DOWNLOAD the download {@code timestamp}; error 101 while
 * nothing is ready.</li>
 * <li>{@code PUT /v1/rtm/auth/rdag} CommandRDAG: marks the reminders downloaded.</li>
 * <li>{@code PUT /v1/rtm/auth/task-status/{code}} task data: records the failure and closes the
 * session.</li>
 * </ul>
 */
public class RtmAuthEndpoints implements Endpoints {

    private static final int QUEUE_NOT_FOUND = 100;
    private static final int EMPTY_QUEUE = 101;
    private static final int REMINDER_NOT_FOUND = 105;
    private static final int ACCOUNT_NOT_FOUND = 106;
    private static final int WRONG_REMINDER_STATUS_TO_START = 108;
    private static final int PARALLEL_ATTEMPT = 110;

    private static final byte[][] SCRIPT = {
            {0x00, (byte) 0xA4, 0x02, 0x0C, 0x02, 0x00, 0x02},
            {0x00, (byte) 0xB0, 0x00, 0x00, 0x09},
            {0x00, (byte) 0xA4, 0x04, 0x0C, 0x06, (byte) 0xFF, 0x54, 0x41, 0x43, 0x48, 0x4F},
    };

    /** One authentication task in progress. */
    private static class Session {
        String serialId;
        List<String> reminderIds = new ArrayList<>();
        int cmrrPolls;
        int step;
        /** What the next DTAD poll returns; null while nothing is ready. */
        Map<String, Object> nextDtad;
        boolean downloading;
        int downloadPolls;
    }

    private final Map<String, Session> sessions = new HashMap<>();
    private Backend backend;
    private RtmStore store;

    @Override
    public void register(Backend backend) throws Exception {
        this.backend = backend;
        this.store = RtmStore.of(backend);
        backend.handle("/v1/rtm/auth/cmrg", exchange -> withUser(exchange, this::cmrg));
        backend.handle("/v1/rtm/auth/cmrr", exchange -> withUser(exchange, this::cmrr));
        backend.handle("/v1/rtm/auth/ccad", exchange -> withUser(exchange, this::ccad));
        backend.handle("/v1/rtm/auth/dtad", exchange -> withUser(exchange, this::dtad));
        backend.handle("/v1/rtm/auth/rdag", exchange -> withUser(exchange, this::rdag));
        backend.handle("/v1/rtm/auth/task-status/", exchange -> withUser(exchange, this::taskStatus));
    }

    private interface Call {
        void handle(HttpExchange exchange, Accounts.User user, JsonNode body) throws Exception;
    }

    private void withUser(HttpExchange exchange, Call call) throws Exception {
        Optional<Accounts.User> user = backend.authorizedUser(exchange);
        if (user.isPresent()) {
            JsonNode body = backend.readJson(exchange);
            synchronized (sessions) {
                call.handle(exchange, user.get(), body);
            }
        }
    }

    private void cmrg(HttpExchange exchange, Accounts.User user, JsonNode body) throws Exception {
        String serialId = body.path("serialId").asText();
        Optional<RtmStore.Dld> dld = store.dld(serialId);
        if (dld.isEmpty() || !dld.get().online || !RtmStore.allowed(user).contains(dld.get().accountId)) {
            error(exchange, ACCOUNT_NOT_FOUND, "No online DLD " + serialId + " for this account");
            return;
        }
        Session session = new Session();
        session.serialId = serialId;
        for (JsonNode id : body.path("reminderIds")) {
            Optional<RtmStore.Reminder> reminder = store.reminder(id.asText());
            if (reminder.isEmpty() || !reminder.get().serialId.equals(serialId)) {
                error(exchange, REMINDER_NOT_FOUND, "Unknown reminder " + id.asText());
                return;
            }
            if (reminder.get().done) {
                error(exchange, WRONG_REMINDER_STATUS_TO_START, "Reminder " + id.asText() + " is done");
                return;
            }
            boolean busy = sessions.values().stream().anyMatch(s -> s.reminderIds.contains(id.asText()));
            if (busy) {
                error(exchange, PARALLEL_ATTEMPT, "Reminder " + id.asText() + " is in another authentication");
                return;
            }
            session.reminderIds.add(id.asText());
        }
        sessions.put(body.path("uuid").asText(), session);
        backend.sendEmpty(exchange, 200);
    }

    private void cmrr(HttpExchange exchange, Accounts.User user, JsonNode body) throws Exception {
        Session session = sessions.get(body.path("uuid").asText());
        if (session == null) {
            error(exchange, QUEUE_NOT_FOUND, "No authentication " + body.path("uuid").asText());
            return;
        }
        cardOfUuid.put(body.path("uuid").asText(), body.path("companyCardNumber").asText());
        if (session.cmrrPolls++ == 0) {
            error(exchange, EMPTY_QUEUE, "Vehicle has not answered yet");
            return;
        }
        RtmStore.Dld dld = store.dld(session.serialId).orElseThrow();
        Map<String, Object> cmrr = new LinkedHashMap<>();
        cmrr.put("vehicleIdentificationNumber", dld.vehicleIdentificationNumber);
        cmrr.put("vehicleRegistrationNumber", dld.vehicleRegistrationNumber);
        cmrr.put("driverCardNumber", null);
        cmrr.put("coDriverCardNumber", null);
        cmrr.put("serialId", session.serialId);
        backend.sendJson(exchange, 200, cmrr);
    }

    private void ccad(HttpExchange exchange, Accounts.User user, JsonNode body) throws Exception {
        Session session = sessions.get(body.path("uuid").asText());
        if (session == null) {
            error(exchange, QUEUE_NOT_FOUND, "No authentication " + body.path("uuid").asText());
            return;
        }
        String type = body.path("authDataType").asText();
        switch (type) {
            case "ATR":
                session.step = 0;
                session.nextDtad = apdu(session, SCRIPT[0]);
                break;
            case "APDU":
                byte[] answer = Base64.getDecoder().decode(body.path("authData").asText());
                String cardSerial = sessionCard(body);
                if (!accepted(session.step, answer, cardSerial)) {
                    session.nextDtad = result(session, false);
                } else if (++session.step < SCRIPT.length) {
                    session.nextDtad = apdu(session, SCRIPT[session.step]);
                } else {
                    session.nextDtad = result(session, true);
                }
                break;
            case "REMOTE_DOWNLOAD":
                session.downloading = true;
                session.downloadPolls = 0;
                break;
            default:
                error(exchange, 104, "Unknown authDataType " + type);
                return;
        }
        backend.sendEmpty(exchange, 200);
    }

    /** The card the task names; the CCAD does not carry it, so it is kept from the CMRR/DTAD polls. */
    private final Map<String, String> cardOfUuid = new HashMap<>();

    private String sessionCard(JsonNode body) {
        return cardOfUuid.get(body.path("uuid").asText());
    }

    private static boolean accepted(int step, byte[] answer, String cardSerial) {
        int n = answer.length;
        if (n < 2 || answer[n - 2] != (byte) 0x90 || answer[n - 1] != 0x00) {
            return false;
        }
        switch (step) {
            case 1:
                return n == 11 && cardSerial != null
                        && HexFormat.of().withUpperCase().formatHex(answer, 1, 9).equals(cardSerial.toUpperCase());
            default:
                return true;
        }
    }

    private void dtad(HttpExchange exchange, Accounts.User user, JsonNode body) throws Exception {
        String uuid = body.path("uuid").asText();
        Session session = sessions.get(uuid);
        if (session == null) {
            error(exchange, QUEUE_NOT_FOUND, "No authentication " + uuid);
            return;
        }
        cardOfUuid.put(uuid, body.path("companyCardNumber").asText());
        if (session.downloading) {
            if (session.downloadPolls++ == 0) {
                error(exchange, EMPTY_QUEUE, "Download still running");
                return;
            }
            Map<String, Object> dtad = new LinkedHashMap<>();
            dtad.put("serialId", session.serialId);
            dtad.put("timestamp", (int) (System.currentTimeMillis() / 1000));
            backend.sendJson(exchange, 200, dtad);
            return;
        }
        if (session.nextDtad == null) {
            error(exchange, EMPTY_QUEUE, "Nothing to send yet");
            return;
        }
        Map<String, Object> dtad = session.nextDtad;
        session.nextDtad = null;
        if (dtad.containsKey("authSuccess") && (session.reminderIds.isEmpty() || !(Boolean) dtad.get("authSuccess"))) {
            // A registration ends with the result; a reminder goes on with its download.
            sessions.remove(uuid);
            cardOfUuid.remove(uuid);
        }
        backend.sendJson(exchange, 200, dtad);
    }

    private void rdag(HttpExchange exchange, Accounts.User user, JsonNode body) throws Exception {
        String uuid = body.path("uuid").asText();
        List<String> ids = new ArrayList<>();
        body.path("reminderIds").forEach(id -> ids.add(id.asText()));
        List<RtmStore.Reminder> reminders = store.reminders(ids);
        if (reminders.size() != ids.size()) {
            error(exchange, REMINDER_NOT_FOUND, "Unknown reminders " + ids);
            return;
        }
        synchronized (store) {
            for (RtmStore.Reminder reminder : reminders) {
                reminder.done = true;
                reminder.downloadTimestamp = body.path("timestamp").asLong();
            }
            store.save();
        }
        sessions.remove(uuid);
        cardOfUuid.remove(uuid);
        backend.sendEmpty(exchange, 200);
    }

    private void taskStatus(HttpExchange exchange, Accounts.User user, JsonNode body) throws Exception {
        String path = exchange.getRequestURI().getPath();
        int code = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
        List<String> ids = new ArrayList<>();
        body.path("reminderIds").forEach(id -> ids.add(id.asText()));
        synchronized (store) {
            store.reminders(ids).forEach(r -> r.lastFailureCode = code);
            store.save();
        }
        String uuid = body.path("uuid").asText();
        sessions.remove(uuid);
        cardOfUuid.remove(uuid);
        backend.sendEmpty(exchange, 200);
    }

    private static Map<String, Object> apdu(Session session, byte[] apdu) {
        Map<String, Object> dtad = new LinkedHashMap<>();
        dtad.put("serialId", session.serialId);
        dtad.put("authData", Base64.getEncoder().encodeToString(apdu));
        return dtad;
    }

    private static Map<String, Object> result(Session session, boolean success) {
        Map<String, Object> dtad = new LinkedHashMap<>();
        dtad.put("serialId", session.serialId);
        dtad.put("authSuccess", success);
        return dtad;
    }

    private void error(HttpExchange exchange, int code, String message) throws java.io.IOException {
        RtmEndpoints.sendError(backend, exchange, 400, code, message);
    }
}
