/*
 * Tests the proxy dialog controller on real Swing radio buttons and text fields, with a mocked
 * dialog service and frame. Before each test a known proxy file is written, so each test starts
 * from the same manual-proxy settings. Each test loads the settings with prepareData or switches
 * the mode with setRadioButtonState, then edits fields and calls validateAndSaveData. It then
 * checks either the error text shown, with the file untouched and the frame left open, or the
 * property values written back.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.core.ui.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.solraria.tisweb.osgi.dmm.trayicon.api.service.DisplayDialogService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component.ProxyDialogComponents;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The proxy window's controller on real Swing fields and the proxy file that 015 watches
 * (dmm.client.path + proxySettingsPath, i.e. etc/proxy.properties).
 */
class DefaultProxyDialogControllerTest {

    /**
     * Built in a static initializer, so the dmm.client.path system property must already be set
     * when the class loads; Paths.get throws on a null first element.
     */
    private static final Path PROXY_FILE = Paths.get(System.getProperty("dmm.client.path"), "etc", "proxy.properties");
    /**
     * Manual mode with host, port, user and password, an empty configUrl and a leading comment
     * line; failure tests compare the file to this list line by line to prove nothing was written.
     */
    private static final List<String> STORED = List.of(
            "# proxy used by the client",
            "http.proxyType=manual",
            "http.proxyHost=proxy.localhost",
            "http.proxyPort=3128",
            "http.proxyUser=joe",
            "http.proxyPassword=pw",
            "http.configUrl=");

    /**
     * Mocked so tests can verify which error or information text reaches the user, with the frame
     * as parent.
     */
    private final DisplayDialogService dialogs = mock(DisplayDialogService.class);
    /**
     * A mock frame lets the tests check whether the controller disposed the window, without
     * opening one.
     */
    private final JFrame frame = mock(JFrame.class);
    private final ProxyDialogComponents components = ProxyDialogComponents.builder().jFrame(frame)
            .noProxy(new JRadioButton("No proxy")).systemProxy(new JRadioButton("System proxy"))
            .manualProxy(new JRadioButton("Manual proxy configuration"))
            .automaticProxy(new JRadioButton("Automatic proxy configuration URL:"))
            .hostField(new JTextField()).portField(new JTextField()).loginField(new JTextField())
            .passwordField(new JPasswordField()).urlField(new JTextField())
            .build();
    /**
     * Rebuilt in setUp, so no controller state carries over between tests.
     */
    private DefaultProxyDialogController controller;

    @BeforeEach
    void setUp() throws IOException {
        // Creates the etc directory on the first run so the write below cannot fail on a missing
        // parent.
        Files.createDirectories(PROXY_FILE.getParent());
        // Rewriting the file before every test undoes any save made by an earlier test, since test
        // order is not fixed.
        Files.write(PROXY_FILE, STORED);
        controller = new DefaultProxyDialogController(dialogs);
    }

    @Test
    void opensWithTheStoredManualProxy() {
        controller.prepareData(components);

        assertTrue(components.getManualProxy().isSelected());
        assertEquals("proxy.localhost", components.getHostField().getText());
        assertEquals("3128", components.getPortField().getText());
        // Manual mode must enable the host field and disable the URL field.
        assertTrue(components.getHostField().isEnabled());
        assertEquals(false, components.getUrlField().isEnabled());
    }

    @Test
    void manualProxyNeedsHostAndPort() throws IOException {
        controller.prepareData(components);
        // Clearing the port after loading leaves manual mode with a host but no port.
        components.getPortField().setText("");

        controller.validateAndSaveData(components);

        verify(dialogs).showErrorDialog(frame, "Please fill at least proxy host and proxy port.");
        // An unchanged file and an open frame show that a failed validation neither saves nor
        // closes.
        assertEquals(STORED, Files.readAllLines(PROXY_FILE));
        verify(frame, never()).dispose();
    }

    @Test
    void manualProxyPortMustBeAPort() {
        controller.prepareData(components);
        // 65536 is one above the largest TCP port, 65535, so this hits the upper bound.
        components.getPortField().setText("65536");

        controller.validateAndSaveData(components);

        verify(dialogs).showErrorDialog(frame, "Proxy port must be in range from 0 to 65535.");
    }

    @Test
    void automaticProxyNeedsAUrl() {
        // No prepareData here, so the URL field keeps the empty text of a new JTextField.
        controller.setRadioButtonState(components.getAutomaticProxy(), null, components);

        controller.validateAndSaveData(components);

        verify(dialogs).showErrorDialog(frame, "Please fill configuration URL field.");
    }

    @Test
    void automaticProxyUrlMustBeHttp() {
        controller.setRadioButtonState(components.getAutomaticProxy(), null, components);
        // A well-formed URL with the ftp scheme must still be rejected.
        components.getUrlField().setText("ftp://wpad.localhost/proxy.pac");

        controller.validateAndSaveData(components);

        verify(dialogs).showErrorDialog(frame, "Provided URL is not valid.");
    }

    @Test
    void validSettingsAreSavedUnderTheSixKeys() throws IOException {
        // Loading first fills host, port, user and password from the file, so the save can be
        // checked to keep them while automatic mode is chosen.
        controller.prepareData(components);
        controller.setRadioButtonState(components.getAutomaticProxy(), null, components);
        components.getUrlField().setText("http://wpad.localhost/proxy.pac");

        controller.validateAndSaveData(components);

        Properties saved = new Properties();
        try (Reader reader = Files.newBufferedReader(PROXY_FILE)) {
            saved.load(reader);
        }
        // Automatic mode is stored as auto-conf in http.proxyType.
        assertEquals("auto-conf", saved.getProperty("http.proxyType"));
        assertEquals("http://wpad.localhost/proxy.pac", saved.getProperty("http.configUrl"));
        assertEquals("proxy.localhost", saved.getProperty("http.proxyHost"));
        assertEquals("3128", saved.getProperty("http.proxyPort"));
        assertEquals("joe", saved.getProperty("http.proxyUser"));
        assertEquals("pw", saved.getProperty("http.proxyPassword"));
        // The comment line from the stored file must stay first after saving.
        assertEquals("# proxy used by the client", Files.readAllLines(PROXY_FILE).get(0));
        verify(dialogs).showInformationDialog(frame, "Proxy settings saved successfully");
        // A successful save shows the information dialog and then closes the window.
        verify(frame).dispose();
    }
}
