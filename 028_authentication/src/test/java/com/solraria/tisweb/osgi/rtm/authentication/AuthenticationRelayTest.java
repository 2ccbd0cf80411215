/*
 * Wires the authentication beans by hand and runs them through an in-memory EventAdmin. postEvent
 * and sendEvent both queue the event and record it in posted. deliver() then takes events off the
 * queue in order and calls every handler registered for the topic, including events posted during
 * handling, so a whole registration runs in one call. The backend is a mock whose PUTs to the cmrr
 * and dtad URIs replay scripted deques and return 200 with no body otherwise. The card mock
 * answers each APDU with a status and reads the ATR. The tests cover APDU relaying, failure
 * handling, retry on an empty-queue error, message formatting across threads, and the dispatcher's
 * rule for which tasks may run side by side.
 */
package com.solraria.tisweb.osgi.rtm.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.solraria.tisweb.osgi.platform.eventmanager.api.DeclarativeEventHandler;
import com.solraria.tisweb.osgi.platform.rest.model.RestApiError;
import com.solraria.tisweb.osgi.platform.rest.service.MessageConsumerService;
import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationTask;
import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationMessage;
import com.solraria.tisweb.osgi.rtm.authentication.event.handler.AuthenticationCompletionEventHandler;
import com.solraria.tisweb.osgi.rtm.authentication.event.handler.AuthenticationStartEventHandler;
import com.solraria.tisweb.osgi.rtm.authentication.event.handler.CardUnlockEventHandler;
import com.solraria.tisweb.osgi.rtm.authentication.event.handler.CcadRetryEventHandler;
import com.solraria.tisweb.osgi.rtm.authentication.event.handler.CmrrEventHandler;
import com.solraria.tisweb.osgi.rtm.authentication.event.handler.RegistrationStartEventHandler;
import com.solraria.tisweb.osgi.rtm.authentication.exception.AuthenticationException;
import com.solraria.tisweb.osgi.rtm.authentication.model.command.CommandCCAD;
import com.solraria.tisweb.osgi.rtm.authentication.model.command.CommandCMRR;
import com.solraria.tisweb.osgi.rtm.authentication.model.command.CommandDTAD;
import com.solraria.tisweb.osgi.rtm.authentication.service.AuthenticationDispatcherService;
import com.solraria.tisweb.osgi.rtm.authentication.service.AuthenticationErrorResponseService;
import com.solraria.tisweb.osgi.rtm.authentication.service.CMRRProviderService;
import com.solraria.tisweb.osgi.rtm.authentication.service.CardIdentificationDataReaderService;
import com.solraria.tisweb.osgi.rtm.authentication.service.ConfigService;
import com.solraria.tisweb.osgi.rtm.authentication.service.DTADService;
import com.solraria.tisweb.osgi.rtm.authentication.service.DefaultAuthenticationEventEmitter;
import com.solraria.tisweb.osgi.rtm.authentication.service.DefaultAuthenticationInitService;
import com.solraria.tisweb.osgi.rtm.authentication.service.FailsafeExceptionExtractor;
import com.solraria.tisweb.osgi.rtm.authentication.service.TaskStatusService;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.CardDataService;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.CardDeviceConnectionStatusService;
import com.solraria.tisweb.osgi.rtm.security.api.AccountIdsService;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import javax.ws.rs.core.Response;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * The 028 beans wired as in its Blueprint; events are delivered in posting order to the handlers
 * registered under their topics (the work of EventAdmin and 022). The backend and the card are
 * test doubles.
 */
class AuthenticationRelayTest {

    private static final byte[] ATR = {0x3B, 0x02, 0x14, 0x50};
    private static final byte[] APDU_1 = {0x00, (byte) 0xA4, 0x02, 0x0C, 0x02, 0x00, 0x02};
    /**
     * Its second byte is 0x84, which makes the card mock answer with eight data bytes before the
     * status.
     */
    private static final byte[] APDU_2 = {0x00, (byte) 0x84, 0x00, 0x00, 0x08};

    /**
     * queue holds events not yet delivered; posted keeps every event in posting order for the
     * assertions.
     */
    private final Deque<Event> queue = new ArrayDeque<>();
    private final List<Event> posted = new ArrayList<>();
    private final Map<String, List<DeclarativeEventHandler>> handlers = new HashMap<>();
    /**
     * sendEvent goes through postEvent as well, so a synchronous send is handled only when deliver
     * runs, after the events queued before it.
     */
    private final EventAdmin eventAdmin = new EventAdmin() {
        @Override
        public void postEvent(Event event) {
            queue.add(event);
            posted.add(event);
        }

        @Override
        public void sendEvent(Event event) {
            postEvent(event);
        }
    };

    private final MessageConsumerService rest = mock(MessageConsumerService.class);
    private final CardDataService card = mock(CardDataService.class);
    private final CardDeviceConnectionStatusService devices = mock(CardDeviceConnectionStatusService.class);
    private final AccountIdsService accounts = mock(AccountIdsService.class);
    /**
     * Scripted backend replies; next() takes them in order and repeats the last one.
     */
    private final Deque<Object> dtads = new ArrayDeque<>();
    private final Deque<Object> cmrrs = new ArrayDeque<>();
    private AuthenticationDispatcherService dispatcher;
    private final ConfigService config = new ConfigService();

    @BeforeEach
    void wire() throws Exception {
        config.setCmrgUri("http://b/cmrg");
        config.setCmrrUri("http://b/cmrr");
        config.setCcadUri("http://b/ccad");
        config.setDtadUri("http://b/dtad");
        config.setRdagUri("http://b/rdag");
        // The {errorCode} placeholder is filled in per failure; the failed-DTAD test expects no
        // PUT to its /16 form.
        config.setTaskStatusUri("http://b/task-status/{errorCode}");
        // A single emitter is shared by every service, so all events end up in the same queue.
        DefaultAuthenticationEventEmitter emitter = new DefaultAuthenticationEventEmitter(eventAdmin);
        AuthenticationErrorResponseService errors = new AuthenticationErrorResponseService();
        FailsafeExceptionExtractor extractor = new FailsafeExceptionExtractor();
        TaskStatusService taskStatus = new TaskStatusService(rest, config, errors);
        // One dispatcher instance serves both the registration-start and the completion handler,
        // so completions free its tasks.
        dispatcher = new AuthenticationDispatcherService(emitter, card);
        register(new RegistrationStartEventHandler(dispatcher, accounts));
        register(new AuthenticationStartEventHandler(
                new DefaultAuthenticationInitService(config, rest, card, devices, emitter, errors), emitter));
        register(new CmrrEventHandler(new CMRRProviderService(config, rest, card, emitter, taskStatus, extractor, errors), emitter));
        register(new CcadRetryEventHandler(new DTADService(rest, config, card, emitter, taskStatus, extractor, errors), emitter));
        register(new CardUnlockEventHandler(new CardIdentificationDataReaderService(card, emitter), emitter));
        register(new AuthenticationCompletionEventHandler(dispatcher));

        // Account id 7 shows up on the first started task in the parallelism test.
        when(accounts.getAccountId()).thenReturn(7);
        when(devices.isAnyDeviceConnected()).thenReturn(true);
        when(card.isCardPresentInDevice(anyString())).thenReturn(true);
        when(card.readATR(anyString())).thenReturn(ATR);
        // An APDU with 0x84 as its second byte gets {1..8, 0x90, 0}; any other APDU gets {0x90,
        // 0}.
        when(card.sendCommandToDevice(anyString(), any())).thenAnswer(call -> {
            byte[] apdu = call.getArgument(1);
            return apdu[1] == (byte) 0x84 ? new byte[] {1, 2, 3, 4, 5, 6, 7, 8, (byte) 0x90, 0} : new byte[] {(byte) 0x90, 0};
        });
        // The generic stub comes first, because Mockito uses the most recent matching stubbing;
        // the eq stubs below therefore win for the cmrr and dtad URIs.
        when(rest.makeJsonPutRequest(anyString(), any())).thenAnswer(call -> Optional.of(reply(200, null)));
        when(rest.makeJsonPutRequest(eq("http://b/cmrr"), any())).thenAnswer(call -> Optional.of(next(cmrrs)));
        when(rest.makeJsonPutRequest(eq("http://b/dtad"), any())).thenAnswer(call -> Optional.of(next(dtads)));
        // The default script answers every CMRR request with one command for D1; the tests that
        // need a different reply clear it first.
        cmrrs.add(new CommandCMRR("VIN1", "RTM-7", null, null, "D1"));
    }

    private void register(DeclarativeEventHandler handler) {
        // A handler with several topics is listed under each of them, so an event on any of those
        // topics reaches it.
        handler.getTopics().forEach(topic -> handlers.computeIfAbsent(topic, t -> new ArrayList<>()).add(handler));
    }

    private void deliver() {
        // Handlers can post more events while they run; those join the same queue and are
        // delivered in this same loop. A topic with no handlers is skipped.
        while (!queue.isEmpty()) {
            Event event = queue.poll();
            handlers.getOrDefault(event.getTopic(), List.of()).forEach(handler -> handler.handleEvent(event));
        }
    }

    /**
     * readEntity returns the same entity for any requested class, so the code under test can ask
     * for the reply type or the error type.
     */
    private static Response reply(int status, Object entity) {
        Response response = mock(Response.class);
        when(response.getStatus()).thenReturn(status);
        when(response.readEntity(any(Class.class))).thenReturn(entity);
        return response;
    }

    private static Response next(Deque<Object> script) {
        // Polls while more than one entry is left and then only peeks, so [error, command] yields
        // the error, then the command on every later call. A RestApiError becomes a 400 reply and
        // anything else a 200.
        Object entity = script.size() > 1 ? script.poll() : script.peek();
        return entity instanceof RestApiError ? reply(400, entity) : reply(200, entity);
    }

    private static CommandDTAD apdu(byte[] apdu) {
        // A DTAD for D1 that carries a Base64 APDU and no success flag.
        return new CommandDTAD("D1", null, null, Base64.getEncoder().encodeToString(apdu));
    }

    private List<String> topics() {
        return posted.stream().map(Event::getTopic).toList();
    }

    private List<CommandCCAD> sentCcads() {
        ArgumentCaptor<Object> body = ArgumentCaptor.forClass(Object.class);
        // atLeast(0) lets the verify pass even when no CCAD was sent, so the captor returns all
        // bodies or an empty list.
        verify(rest, org.mockito.Mockito.atLeast(0)).makeJsonPutRequest(eq("http://b/ccad"), body.capture());
        return body.getAllValues().stream().map(CommandCCAD.class::cast).toList();
    }

    private void startRegistration(List<String> serialIds, List<String> cards) {
        eventAdmin.postEvent(new Event("newRegistrationsReady", Map.of("serialIds", serialIds, "cardsToRegister", cards)));
    }

    @Test
    void registrationRelaysEachBackendApduToTheCardUntilSuccessThenReadsTheIdentificationFile() throws Exception {
        // Two APDUs are relayed to the card before the third reply reports success.
        dtads.addAll(List.of(apdu(APDU_1), apdu(APDU_2), new CommandDTAD("D1", true, null, null)));
        // 67 bytes with 0x90 at index 65, so the status sits in the last two bytes.
        byte[] identification = new byte[67];
        identification[65] = (byte) 0x90;
        // The card mock answers this read command with the identification bytes above.
        when(card.sendCommandToDevice("C1", new byte[] {0x00, (byte) 0xB0, 0x00, 0x00, 0x41})).thenReturn(identification);

        startRegistration(List.of("D1"), List.of("C1"));
        deliver();

        List<CommandCCAD> ccads = sentCcads();
        // The first CCAD carries the ATR, and each later one carries the card's answer to the APDU
        // from the DTAD before it.
        assertEquals(List.of("ATR", "APDU", "APDU"), ccads.stream().map(c -> c.getAuthDataType().name()).toList());
        assertEquals(Base64.getEncoder().encodeToString(ATR), ccads.get(0).getAuthData());
        assertEquals(Base64.getEncoder().encodeToString(new byte[] {(byte) 0x90, 0}), ccads.get(1).getAuthData());
        assertEquals(Base64.getEncoder().encodeToString(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, (byte) 0x90, 0}), ccads.get(2).getAuthData());
        verify(card).sendCommandToDevice("C1", APDU_1);
        verify(card).sendCommandToDevice("C1", APDU_2);
        assertTrue(topics().containsAll(List.of("startAuthentication", "gotCmrr", "readyToReadEncryptedData",
                "identificationFileIsReadyToProcess", "authenticationSucceeded")));
        Event identificationEvent = posted.stream().filter(e -> e.getTopic().equals("identificationFileIsReadyToProcess")).findFirst().get();
        assertEquals("C1", identificationEvent.getProperty("cardId"));
        assertEquals(67, ((byte[]) identificationEvent.getProperty("identificationData")).length);
        verify(card).clearCardState("C1");
    }

    @Test
    void aFailedDtadFailsTheTaskWithItsCauseAndFreesTheCard() throws Exception {
        // The backend reports failure after the first relayed APDU.
        dtads.addAll(List.of(apdu(APDU_1), new CommandDTAD("D1", false, null, null)));

        startRegistration(List.of("D1"), List.of("C1"));
        deliver();

        Event failed = posted.stream().filter(e -> e.getTopic().equals("authenticationFailed")).findFirst().get();
        assertInstanceOf(AuthenticationException.class, failed.getProperty("failureCause"));
        assertTrue(((String) failed.getProperty("failureMessage")).length() > 0);
        // A failed task never reaches the identification read.
        assertTrue(!topics().contains("readyToReadEncryptedData"));
        verify(card).clearCardState("C1");
        // registrations carry no reminders, so no task status goes to the backend
        verify(rest, never()).makeJsonPutRequest(eq("http://b/task-status/16"), any());
    }

    @Test
    void aTaskKeepsTheTextItFormattedWhileATaskOnAnotherThreadFormatsTheSameMessage() throws Exception {
        AuthenticationMessage removed = AuthenticationMessage.CARD_REMOVED.withParams("C1");
        CompletableFuture.runAsync(() -> AuthenticationMessage.CARD_REMOVED.withParams("C2")).get();

        assertEquals("Authentication Message code:  1023, Card with number: C1 removed during authentication",
                removed.getMessageWithCode());
    }

    @Test
    void anEmptyQueueErrorMakesTheClientAskAgain() throws Exception {
        cmrrs.clear();
        // Error 101 is returned once and then the command, so a retry on that error leads on to
        // the normal ATR exchange.
        cmrrs.addAll(List.of(new RestApiError(101, "empty queue", "now"), new CommandCMRR("VIN1", "RTM-7", null, null, "D1")));
        dtads.add(new CommandDTAD("D1", true, null, null));

        startRegistration(List.of("D1"), List.of("C1"));
        deliver();

        verify(rest, times(2)).makeJsonPutRequest(eq("http://b/cmrr"), any());
        assertEquals("ATR", sentCcads().get(0).getAuthDataType().name());
    }

    @Test
    void anyOtherBackendErrorFailsAtOnce() throws Exception {
        cmrrs.clear();
        // The only scripted reply is error 108, which must end the task after a single CMRR
        // request and before any CCAD.
        cmrrs.add(new RestApiError(108, "wrong reminder status", "now"));

        startRegistration(List.of("D1"), List.of("C1"));
        deliver();

        verify(rest, times(1)).makeJsonPutRequest(eq("http://b/cmrr"), any());
        assertTrue(topics().contains("authenticationFailed"));
        assertTrue(sentCcads().isEmpty());
    }

    @Test
    void eachDldAndCardPairIsATaskAndRegistrationsSharingNoCardOrDldRunInParallel() {
        // With no start handler the tasks never run, so only the dispatcher's choice of which
        // tasks to start is observed.
        handlers.remove("startAuthentication");
        // Two serials times two cards gives four pairs.
        startRegistration(List.of("D1", "D2"), List.of("C1", "C2"));
        deliver();
        // four tasks queued; D1/C2 and D2/C1 each share a card or DLD with a running one
        List<AuthenticationTask> started = startedTasks();
        assertEquals(List.of("D1", "C1", 7), Arrays.asList(started.get(0).getSerialId(), started.get(0).getCompanyCardNumber(), started.get(0).getAccountId()));
        assertEquals(List.of("D2", "C2"), List.of(started.get(1).getSerialId(), started.get(1).getCompanyCardNumber()));
        assertEquals(2, started.size());

        // Reporting success for both running tasks frees C1, C2, D1 and D2, so the two waiting
        // pairs can start, which makes four in total.
        for (AuthenticationTask done : started) {
            eventAdmin.postEvent(new Event("authenticationSucceeded", Map.of("authenticationTask", done)));
        }
        deliver();
        assertEquals(4, startedTasks().size());
    }

    private List<AuthenticationTask> startedTasks() {
        return posted.stream().filter(e -> e.getTopic().equals("startAuthentication"))
                .map(e -> (AuthenticationTask) e.getProperty("authenticationTask")).toList();
    }

    @Test
    void reminderTasksRunInParallelUnlessTheyShareCardDldOrReminders() {
        handlers.remove("startAuthentication");
        // a and b share nothing. sameCard shares card C1 with a, and sameReminders shares reminder
        // r2 with b, so only a and b may start.
        AuthenticationTask a = task("C1", "D1", "r1");
        AuthenticationTask b = task("C2", "D2", "r2");
        AuthenticationTask sameCard = task("C1", "D3", "r3");
        AuthenticationTask sameReminders = task("C3", "D4", "r2");

        dispatcher.updateAuthenticationTasks(List.of(a, b, sameCard, sameReminders));

        List<Object> started = posted.stream().filter(e -> e.getTopic().equals("startAuthentication"))
                .map(e -> e.getProperty("authenticationTask")).toList();
        assertEquals(List.of(a, b), started);
    }

    private static AuthenticationTask task(String card, String serialId, String reminder) {
        // A mock task with one card, one serial and a single reminder id.
        AuthenticationTask task = mock(AuthenticationTask.class);
        when(task.getCompanyCardNumber()).thenReturn(card);
        when(task.getSerialId()).thenReturn(serialId);
        when(task.getReminderIds()).thenReturn(List.of(reminder));
        return task;
    }
}
