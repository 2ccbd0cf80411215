/*
 * Runs a reminder from fetch to remote download. FetchRemindersJob reads one reminder from a
 * mocked REST GET and hands it to a mocked dispatcher. The captured ReminderTask's event is then
 * passed to a real CcadSuccessEventHandler, whose download services share the same REST mock.
 * Every JSON PUT answers 200 with no entity, except the DTAD URI, which replays the dtads queue.
 * Tests check the PUT URIs and bodies captured on the mock and the topics posted to the mocked
 * EventAdmin.
 */
package com.solraria.tisweb.osgi.rtm.reminder;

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

import com.solraria.tisweb.osgi.platform.rest.service.MessageConsumerService;
import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationTask;
import com.solraria.tisweb.osgi.rtm.authentication.api.UpdateRemindersService;
import com.solraria.tisweb.osgi.rtm.authentication.event.handler.CcadSuccessEventHandler;
import com.solraria.tisweb.osgi.rtm.authentication.model.command.CommandCCAD;
import com.solraria.tisweb.osgi.rtm.authentication.model.command.CommandDTAD;
import com.solraria.tisweb.osgi.rtm.authentication.model.command.CommandRDAG;
import com.solraria.tisweb.osgi.rtm.authentication.service.AuthenticationErrorResponseService;
import com.solraria.tisweb.osgi.rtm.authentication.service.ConfigService;
import com.solraria.tisweb.osgi.rtm.authentication.service.DefaultAuthenticationEventEmitter;
import com.solraria.tisweb.osgi.rtm.authentication.service.FailsafeExceptionExtractor;
import com.solraria.tisweb.osgi.rtm.authentication.service.RDAGService;
import com.solraria.tisweb.osgi.rtm.authentication.service.RemoteDownloadService;
import com.solraria.tisweb.osgi.rtm.authentication.service.TaskStatusService;
import com.solraria.tisweb.osgi.rtm.reminder.model.AuthenticationReminderData;
import com.solraria.tisweb.osgi.rtm.reminder.model.ReminderTask;
import com.solraria.tisweb.osgi.rtm.reminder.scheduler.FetchRemindersJob;
import com.solraria.tisweb.osgi.rtm.reminder.service.DefaultRemindersService;
import com.solraria.tisweb.osgi.rtm.security.service.DefaultAccountIdsService;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * Reminders fetched by the 036 job become tasks for 028 whose success event leads to 028's remote
 * download (beans wired as in the Blueprints, REST as a test double).
 */
class RemindersTest {

    private final MessageConsumerService rest = mock(MessageConsumerService.class);
    private final EventAdmin eventAdmin = mock(EventAdmin.class);
    /**
     * Fully qualified because the imported ConfigService belongs to the authentication module and
     * is used for authConfig.
     */
    private final com.solraria.tisweb.osgi.rtm.reminder.service.ConfigService reminderConfig =
            new com.solraria.tisweb.osgi.rtm.reminder.service.ConfigService();
    private final ConfigService authConfig = new ConfigService();
    /**
     * Holds the entities for successive DTAD PUTs; the string "busy" makes that call answer 400.
     */
    private final Deque<Object> dtads = new ArrayDeque<>();
    private CcadSuccessEventHandler successHandler;

    @BeforeEach
    void wire() {
        reminderConfig.setRemindersUri("http://b/reminders?accountIds={accountIds}");
        authConfig.setCcadUri("http://b/ccad");
        authConfig.setDtadUri("http://b/dtad");
        authConfig.setRdagUri("http://b/rdag");
        authConfig.setTaskStatusUri("http://b/task-status/{errorCode}");
        // Built by hand in the order the services depend on each other, all on the one rest mock
        // and authConfig.
        RemoteDownloadService download = new RemoteDownloadService(rest, authConfig, new RDAGService(rest, authConfig),
                new FailsafeExceptionExtractor(), new TaskStatusService(rest, authConfig, new AuthenticationErrorResponseService()));
        successHandler = new CcadSuccessEventHandler(download, new DefaultAuthenticationEventEmitter(eventAdmin));
        // This catch-all stub is registered first. The DTAD stub below is registered later, so it
        // takes precedence for its URI.
        when(rest.makeJsonPutRequest(anyString(), any())).thenAnswer(call -> Optional.of(reply(200, null)));
        when(rest.makeJsonPutRequest(eq("http://b/dtad"), any())).thenAnswer(call -> {
            // Polls while more than one entry is left, then keeps returning the last one. With
            // "busy" and a DTAD queued, the first call gets 400 and every later call gets 200 with
            // that DTAD. An empty queue gives 200 with a null entity.
            Object next = dtads.size() > 1 ? dtads.poll() : dtads.peek();
            return Optional.of("busy".equals(next) ? reply(400, null) : reply(200, next));
        });
    }

    /**
     * Both readEntity overloads return the same entity, so the code under test may read it by
     * Class or by GenericType.
     */
    private static Response reply(int status, Object entity) {
        Response response = mock(Response.class);
        when(response.getStatus()).thenReturn(status);
        when(response.readEntity(any(Class.class))).thenReturn(entity);
        when(response.readEntity(any(GenericType.class))).thenReturn(entity);
        return response;
    }

    private ReminderTask fetchOneReminder() {
        // The reminder ids, the auth data and the last argument 7 reappear in the RDAG and CCAD
        // bodies the tests assert on.
        AuthenticationReminderData data = new AuthenticationReminderData(List.of("r1"), "D1", "RTM-7", "AA01", "cmVxdWVzdA==", 7);
        // Only this exact URL is stubbed: the template filled with the ids from
        // DefaultAccountIdsService(7, {8}), listed 8 then 7.
        when(rest.makeJsonGetRequest("http://b/reminders?accountIds=8,7")).thenAnswer(call -> Optional.of(reply(200, List.of(data))));
        UpdateRemindersService dispatcher = mock(UpdateRemindersService.class);

        // execute is called directly with a null context; the job's output is read from the mocked
        // dispatcher.
        new FetchRemindersJob(new DefaultRemindersService(reminderConfig, rest), dispatcher,
                new DefaultAccountIdsService(7, new Integer[] {8})).execute(null);

        @SuppressWarnings("unchecked")
        ArgumentCaptor<List<AuthenticationTask>> tasks = ArgumentCaptor.forClass(List.class);
        verify(dispatcher).updateAuthenticationTasks(tasks.capture());
        assertEquals(1, tasks.getValue().size());
        ReminderTask task = assertInstanceOf(ReminderTask.class, tasks.getValue().get(0));
        // The uuid is set here because the dispatcher is a mock; the RDAG assertion expects this
        // value.
        task.setUuid("u-1");
        return task;
    }

    private List<Event> posted() {
        ArgumentCaptor<Event> events = ArgumentCaptor.forClass(Event.class);
        // atLeast(0) lets the capture pass when nothing was posted, giving an empty list instead
        // of a verification failure.
        verify(eventAdmin, org.mockito.Mockito.atLeast(0)).postEvent(events.capture());
        return events.getAllValues();
    }

    @Test
    void fetchedReminderRunsTheRemoteDownloadAfterItsAuthentication() {
        ReminderTask task = fetchOneReminder();
        // A DTAD with the flag true yields the CCAD success event that the handler consumes.
        Event afterAuthentication = task.createAssociatedEvent(new CommandDTAD("D1", true, null, null));
        assertEquals("handleCcadSuccess", afterAuthentication.getTopic());
        // Its timestamp 1700000000 must be copied into the RDAG.
        dtads.add(new CommandDTAD("D1", null, 1700000000, null));

        successHandler.handleEvent(afterAuthentication);

        ArgumentCaptor<Object> ccad = ArgumentCaptor.forClass(Object.class);
        // A verify without times() also asserts that this URI was PUT exactly once.
        verify(rest).makeJsonPutRequest(eq("http://b/ccad"), ccad.capture());
        assertEquals("REMOTE_DOWNLOAD", ((CommandCCAD) ccad.getValue()).getAuthDataType().name());
        assertEquals("cmVxdWVzdA==", ((CommandCCAD) ccad.getValue()).getAuthData());
        ArgumentCaptor<Object> rdag = ArgumentCaptor.forClass(Object.class);
        verify(rest).makeJsonPutRequest(eq("http://b/rdag"), rdag.capture());
        CommandRDAG sent = (CommandRDAG) rdag.getValue();
        assertEquals(1700000000, sent.getTimestamp());
        assertEquals(List.of("r1"), sent.getReminderIds());
        assertEquals("u-1", sent.getUuid());
        assertEquals(7, sent.getAccountId());
        // The first posted event must be the success one.
        assertEquals("authenticationSucceeded", posted().get(0).getTopic());
    }

    @Test
    void theDownloadWaitsForTheBackendAndFailsWhenTheVehicleRefuses() {
        ReminderTask task = fetchOneReminder();
        // The first DTAD call gets 400, so the download has to poll again; the second call returns
        // a DTAD with the flag false.
        dtads.add("busy");
        dtads.add(new CommandDTAD("D1", false, null, null));

        successHandler.handleEvent(task.createAssociatedEvent(new CommandDTAD("D1", true, null, null)));

        verify(rest, times(2)).makeJsonPutRequest(eq("http://b/dtad"), any());
        // Error code 12 is the value the test expects in the task-status path for this refusal.
        verify(rest).makeJsonPutRequest(eq("http://b/task-status/12"), any());
        verify(rest, never()).makeJsonPutRequest(eq("http://b/rdag"), any());
        // Only checks that a failure event was posted, among any others.
        assertTrue(posted().stream().anyMatch(e -> e.getTopic().equals("authenticationFailed")));
    }
}
