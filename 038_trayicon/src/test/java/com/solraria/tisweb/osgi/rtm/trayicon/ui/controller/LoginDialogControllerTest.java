/*
 * Runs LoginDialogController with a real RequestHandler and CredentialsFileHandler against
 * BackendPeer and its security.cfg, with LoginDialog mocked. Each test sets the login status and
 * calls login with the same entered details. It then checks the file, the recorded request and
 * which dialog methods ran. The outcomes: 200 saves and closes, 401 saves nothing, 503 saves and
 * stays open, and no connection saves and closes.
 */
package com.solraria.tisweb.osgi.rtm.trayicon.ui.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.solraria.tisweb.osgi.rtm.trayicon.BackendPeer;
import com.solraria.tisweb.osgi.rtm.trayicon.file.handler.impl.CredentialsFileHandler;
import com.solraria.tisweb.osgi.rtm.trayicon.model.LoginDetails;
import com.solraria.tisweb.osgi.rtm.trayicon.rest.client.service.RequestHandler;
import com.solraria.tisweb.osgi.rtm.trayicon.ui.LoginDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Account window's login: the check at the backend and the security config that 037 reads.
 */
class LoginDialogControllerTest {

    /**
     * Values are quoted here. Reading strips the quotes, while login writes the values unquoted.
     */
    private static final List<String> STORED = List.of("username = \"old\"", "password = \"old-pw\"", "account = \"acme\"");

    private final LoginDialog dialog = mock(LoginDialog.class);
    private final CredentialsFileHandler files = new CredentialsFileHandler();
    private final LoginDialogController controller = new LoginDialogController(new RequestHandler(), files, dialog);
    private final LoginDetails entered = LoginDetails.builder().account("acme").username("bob").password("s3cret").build();
    private BackendPeer backend;

    @BeforeEach
    void setUp() throws IOException {
        backend = new BackendPeer();
        // Rewritten before each test so every test starts from the same file.
        Files.write(BackendPeer.SECURITY_CFG, STORED);
    }

    @AfterEach
    void tearDown() {
        backend.close();
    }

    @Test
    void theWindowIsPrefilledFromTheSecurityConfig() throws IOException {
        LoginDetails stored = files.getCredentialsFromFile();

        // Compared field by field through the equals generated by Lombok's @Data.
        assertEquals(LoginDetails.builder().username("old").password("old-pw").account("acme").build(), stored);
    }

    @Test
    void acceptedLoginRewritesTheSecurityConfigAndCloses() throws IOException {
        backend.statusCodes.put("/v1/auth/login", 200);

        controller.login(entered);

        // Lines come in the order username, password, account, without quotes.
        assertEquals(List.of("username = bob", "password = s3cret", "account = acme"), Files.readAllLines(BackendPeer.SECURITY_CFG));
        String request = backend.requests.get(0);
        assertTrue(request.startsWith("POST /v1/auth/login "), request);
        // The JSON body starts at the first '{' of the recorded line; comparing maps ignores key
        // order.
        JSONObject body = new JSONObject(request.substring(request.indexOf('{')));
        assertEquals(new JSONObject("{\"account\":\"acme\",\"username\":\"bob\",\"password\":\"s3cret\"}").toMap(), body.toMap());
        verify(dialog).displaySavedCredentialsDialog();
        verify(dialog).closeWindow();
    }

    @Test
    void refusedLoginSavesNothing() throws IOException {
        backend.statusCodes.put("/v1/auth/login", 401);

        controller.login(entered);

        // The file must stay identical line for line.
        assertEquals(STORED, Files.readAllLines(BackendPeer.SECURITY_CFG));
        verify(dialog).displayErrorWrongCredentials();
        verify(dialog, never()).closeWindow();
    }

    @Test
    void backendErrorSavesButKeepsTheWindowOpen() throws IOException {
        backend.statusCodes.put("/v1/auth/login", 503);

        controller.login(entered);

        assertEquals("username = bob", Files.readAllLines(BackendPeer.SECURITY_CFG).get(0));
        verify(dialog).displayWarningConnectionProblems();
        verify(dialog, never()).closeWindow();
    }

    @Test
    void noAnswerSavesAndCloses() throws IOException {
        // Closing the server before login makes the connection fail.
        backend.close();

        controller.login(entered);

        assertEquals("username = bob", Files.readAllLines(BackendPeer.SECURITY_CFG).get(0));
        verify(dialog).displayWarningConnectionProblems();
        // Unlike the 503 case, the window closes here.
        verify(dialog).closeWindow();
    }

    @Test
    void missingSecurityConfigIsReported() throws IOException {
        backend.statusCodes.put("/v1/auth/login", 200);
        // Deleting the file makes saving fail after an accepted login.
        Files.delete(BackendPeer.SECURITY_CFG);

        controller.login(entered);

        verify(dialog).displayErrorWhileSavingCredentials();
        verify(dialog, never()).closeWindow();
    }
}
