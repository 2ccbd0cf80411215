/*
 * Runs CheckTokenAndServiceJob with a real RequestHandler against a fresh BackendPeer per test.
 * ServiceStatus is mocked, and its process list is the real DataParser's result for canned command
 * lines. Each test checks which callback the shared listener received and which requests reached
 * the backend.
 */
package com.solraria.tisweb.osgi.rtm.trayicon.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.reset;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;
import static org.mockito.Mockito.when;

import com.solraria.tisweb.osgi.rtm.trayicon.BackendPeer;
import com.solraria.tisweb.osgi.rtm.trayicon.file.handler.impl.DataParser;
import com.solraria.tisweb.osgi.rtm.trayicon.rest.client.service.RequestHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The periodic check as the tray icon wires it. Only the Windows command is replaced: the service
 * lookup gets "sc query | find STATE" output lines and runs them through the real parser.
 */
class CheckTokenAndServiceJobTest {

    /**
     * Padded like real command output, so the parser is exercised as it is in use.
     */
    private static final String RUNNING = "        STATE              : 4  RUNNING ";
    private static final String STOPPED = "        STATE              : 1  STOPPED ";
    private static final TokenAndServiceValidationStatus LISTENER = mock(TokenAndServiceValidationStatus.class);

    private final ServiceStatus serviceStatus = mock(ServiceStatus.class);
    /**
     * A new job is built per test instance; only the listener is shared between tests.
     */
    private final CheckTokenAndServiceJob job = new CheckTokenAndServiceJob(serviceStatus, new RequestHandler());
    private BackendPeer backend;

    @BeforeAll
    static void listen() {
        CheckTokenAndServiceJob.addTokenAndServiceValidationListener(LISTENER);
    }

    @BeforeEach
    void setUp() throws IOException {
        reset(LISTENER);
        backend = new BackendPeer();
        // Rewritten for every test. The comment line must be skipped and the token read as t0k3n.
        Files.write(BackendPeer.TOKEN_CFG, List.of("# written by the client", "token = t0k3n"));
    }

    @AfterEach
    void tearDown() {
        backend.close();
    }

    private void serviceOutput(String... lines) throws IOException {
        // Stubbed only for this service name; the lines go through DataParser on each call.
        when(serviceStatus.getProcesses("TISWebRTMService")).thenReturn(new DataParser().parseServiceStatus(List.of(lines)));
    }

    @Test
    void runningServiceAndAcceptedTokenGiveTheNormalIcon() throws IOException {
        serviceOutput(RUNNING);
        backend.statusCodes.put("/v1/auth/user-details", 200);

        job.run();

        verify(LISTENER).tokenValid();
        verifyNoMoreInteractions(LISTENER);
        // Exactly one request is expected, carrying the bare token as Authorization and no body,
        // hence the trailing space.
        assertEquals(List.of("GET /v1/auth/user-details t0k3n "), backend.requests);
    }

    @Test
    void refusedTokenGivesTheExpiredIcon() throws IOException {
        serviceOutput(RUNNING);
        backend.statusCodes.put("/v1/auth/user-details", 401);

        job.run();

        verify(LISTENER).tokenExpired();
        verifyNoMoreInteractions(LISTENER);
    }

    @Test
    void noAnswerGivesTheExpiredIcon() throws IOException {
        serviceOutput(RUNNING);
        // With the server stopped the request cannot connect, and the job reports that as an
        // expired token.
        backend.close();

        job.run();

        verify(LISTENER).tokenExpired();
    }

    @Test
    void missingTokenGivesTheExpiredIcon() throws IOException {
        serviceOutput(RUNNING);
        Files.write(BackendPeer.TOKEN_CFG, List.of("# no token yet"));

        job.run();

        verify(LISTENER).tokenExpired();
        // Without a token, no request is sent at all.
        assertEquals(List.of(), backend.requests);
    }

    @Test
    void stoppedServiceGivesTheWarningIcon() throws IOException {
        serviceOutput("", "SERVICE_NAME: TISWebRTMService", STOPPED);

        job.run();

        verify(LISTENER).serviceNotRunning();
        verifyNoMoreInteractions(LISTENER);
        // The service check runs first: a stopped service ends the job before any token request.
        assertEquals(List.of(), backend.requests);
    }

    @Test
    void unknownServiceGivesTheWarningIcon() throws IOException {
        // An error line yields no matching process.
        serviceOutput("[SC] EnumQueryServicesStatus:OpenService FAILED 1060:");

        job.run();

        verify(LISTENER).serviceNotRunning();
    }

    @Test
    void twoMatchingServicesGiveTheWarningIcon() throws IOException {
        // Two matches count as not running, so exactly one running entry is required.
        serviceOutput(RUNNING, RUNNING);

        job.run();

        verify(LISTENER).serviceNotRunning();
    }
}
