/*
 * Tests the status dialog controller built from the real request handler, status service, version
 * service and client-state factory. Each test answers its requests through the shared
 * LocalDmmServer. It registers canned replies for the status and version endpoints, calls
 * prepareData, and reads back the label texts, the status colour and which of start and stop is
 * enabled. One test points the instance file at a closed port, so the real port is written back
 * after every test.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.core.ui.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import com.solraria.tisweb.osgi.dmm.trayicon.api.service.CheckStatusService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.DisplayDialogService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.RequestHandler;
import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component.StatusDialogComponents;
import com.solraria.tisweb.osgi.dmm.trayicon.core.LocalDmmServer;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.DefaultCheckStatusService;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.DefaultCheckVersionService;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.DefaultRequestHandler;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.DefaultTrayIconPropertiesManagerService;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.ManageDmmClientStateFactory;

import java.awt.Color;
import java.net.ServerSocket;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The status window's data, as the tray icon wires it: status and version over HTTPS from the
 * local server, whose port comes from the instance file placeholder.
 */
class DefaultStatusDialogControllerTest {

    /**
     * Real Swing buttons and labels, so enabled state, text and foreground colour can be read
     * after prepareData.
     */
    private final StatusDialogComponents components = StatusDialogComponents.builder()
            .startBtn(new JButton()).stopBtn(new JButton())
            .versionLabel(new JLabel()).statusLabel(new JLabel())
            .build();
    private LocalDmmServer server;
    private DefaultStatusDialogController controller;

    @BeforeEach
    void setUp() throws Exception {
        server = LocalDmmServer.get();
        // One request handler is shared by the status and version services.
        RequestHandler requestHandler = new DefaultRequestHandler();
        CheckStatusService checkStatusService =
                new DefaultCheckStatusService(requestHandler, DefaultTrayIconPropertiesManagerService.getInstance());
        // The same status service goes to the controller and to the client-state factory.
        controller = new DefaultStatusDialogController(new DefaultCheckVersionService(requestHandler), checkStatusService,
                new ManageDmmClientStateFactory(checkStatusService), mock(DisplayDialogService.class), null);
    }

    @AfterEach
    void restorePort() throws Exception {
        // Undoes stoppedServerMeansNotRunning, which rewrites the port; without this, later tests
        // would reach a port with nothing listening.
        server.writePort(server.port());
    }

    @Test
    void runningClientShowsVersionAndOffersStop() throws Exception {
        // The reply bodies are JSON strings, hence the quotes inside the Java strings.
        server.reply("/api/v1/status/check", 200, "\"RUNNING\"");
        server.reply("/api/v1/version/check", 200, "\"2.0.0\"");

        controller.prepareData(components);

        assertEquals("Running", components.getStatusLabel().getText());
        // A running client is shown in this green, RGB 34, 139, 34.
        assertEquals(new Color(34, 139, 34), components.getStatusLabel().getForeground());
        assertEquals("2.0.0", components.getVersionLabel().getText());
        // Running offers only stop; start stays disabled.
        assertTrue(components.getStopBtn().isEnabled());
        assertFalse(components.getStartBtn().isEnabled());
    }

    @Test
    void updatingClientOffersNoAction() throws Exception {
        server.reply("/api/v1/status/check", 200, "\"UPDATING\"");
        server.reply("/api/v1/version/check", 200, "\"2.0.1\"");

        controller.prepareData(components);

        assertEquals("Updating", components.getStatusLabel().getText());
        // While updating, neither button may be pressed.
        assertFalse(components.getStopBtn().isEnabled());
        assertFalse(components.getStartBtn().isEnabled());
    }

    @Test
    void errorReplyMeansNotRunning() throws Exception {
        // A 500 reply to the status check must read as not running, and the version is then
        // expected to show Unknown.
        server.reply("/api/v1/status/check", 500, "");

        controller.prepareData(components);

        assertEquals("Not running", components.getStatusLabel().getText());
        assertEquals("Unknown", components.getVersionLabel().getText());
        assertTrue(components.getStartBtn().isEnabled());
        assertFalse(components.getStopBtn().isEnabled());
    }

    @Test
    void stoppedServerMeansNotRunning() throws Exception {
        server.reply("/api/v1/status/check", 200, "\"RUNNING\"");
        // Port 0 asks the system for a free port; once the try block closes the socket, nothing
        // listens there, so the connection fails even though a RUNNING reply is registered.
        try (ServerSocket free = new ServerSocket(0)) {
            server.writePort(free.getLocalPort());
        }

        controller.prepareData(components);

        assertEquals("Not running", components.getStatusLabel().getText());
    }
}
