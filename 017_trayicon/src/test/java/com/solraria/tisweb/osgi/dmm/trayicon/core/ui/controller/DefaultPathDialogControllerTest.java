/*
 * Tests the default-path controller against real files under karaf.data. A path is valid only when
 * it names an existing folder. Saving writes a settings JSON file, shows a success message and
 * disposes the frame. Saving with the checkbox cleared keeps the stored folder. Every
 * DefaultDisplayDialogService built during a test is a Mockito mock, so no real dialog appears,
 * and each test deletes the settings file before it runs.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.core.ui.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.verify;

import com.solraria.tisweb.osgi.dmm.trayicon.core.service.DefaultDisplayDialogService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.MockedConstruction;

/**
 * The default-path window's rule and the settings file it shares with 012
 * (${karaf.data} + "\dmm-client-settings.json", the separator as the code writes it).
 */
class DefaultPathDialogControllerTest {

    /**
     * Where '/' is the separator, the backslash is part of the file name, so this file sits beside
     * the karaf.data folder rather than inside it.
     */
    private static final Path SETTINGS = Paths.get(System.getProperty("karaf.data") + "\\dmm-client-settings.json");
    private static final Path FOLDER = Paths.get(System.getProperty("karaf.data"));

    private final JFrame frame = mock(JFrame.class);
    private MockedConstruction<DefaultDisplayDialogService> dialogs;
    private DefaultPathDialogController controller;

    @BeforeEach
    void setUp() throws IOException {
        Files.createDirectories(FOLDER);
        Files.deleteIfExists(SETTINGS);
        // Made before the controller, so any dialog service the controller builds, at construction
        // or later, is a mock.
        dialogs = mockConstruction(DefaultDisplayDialogService.class);
        controller = new DefaultPathDialogController();
    }

    @AfterEach
    void tearDown() {
        // Closing ends construction mocking for this thread; a new mockConstruction for the same
        // class in the next setUp would fail while this one is open.
        dialogs.close();
    }

    @Test
    void onlyAnExistingFolderIsAValidPath() throws IOException {
        // An existing regular file, used to show that a file is not accepted as a folder.
        Path file = Files.write(FOLDER.resolve("not-a-folder.txt"), new byte[0]);

        assertTrue(controller.isConfigurationValid(FOLDER.toString()));
        assertFalse(controller.isConfigurationValid(file.toString()));
        assertFalse(controller.isConfigurationValid(FOLDER.resolve("missing").toString()));
    }

    @Test
    void chosenFolderIsSavedForTheServer() throws IOException {
        controller.saveConfiguration(frame, FOLDER.toString(), true);

        // Exact JSON expected, with the folder path inserted as it is and the flag set to true.
        assertEquals("{\"defaultPathConfigurationProperties\":{\"defaultPath\":\"" + FOLDER + "\",\"useDefaultPath\":true}}",
                Files.readString(SETTINGS));
        // The first dialog service built gets the success message.
        verify(dialogs.constructed().get(0)).showInformationDialog(frame, "Data saved successfully.");
        verify(frame).dispose();
    }

    @Test
    void clearingTheCheckboxKeepsTheStoredFolder() throws IOException {
        controller.saveConfiguration(frame, FOLDER.toString(), true);

        // An empty path with the flag false must not overwrite the stored folder.
        controller.saveConfiguration(frame, "", false);

        // The folder from the first save is still there while the flag is now false.
        assertEquals(FOLDER.toString(), controller.loadConfiguration().getDefaultPath());
        assertFalse(controller.loadConfiguration().isUseDefaultPath());
    }
}
