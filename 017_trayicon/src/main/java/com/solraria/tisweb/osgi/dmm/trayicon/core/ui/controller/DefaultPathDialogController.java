/*
 * Backs the default-path dialog by reading the stored default-path settings, letting the user pick
 * a folder into a text field, and writing a path with its use flag back. Saving runs through three
 * steps: the public saveConfiguration, then the error-handling wrapper, then the private overload,
 * which persists the settings, confirms and disposes the frame. An IOException instead logs, shows
 * an error dialog and leaves the frame open.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.core.ui.controller;

import com.solraria.tisweb.osgi.dmm.trayicon.api.model.DefaultPathConfigurationProperties;
import com.solraria.tisweb.osgi.dmm.trayicon.api.model.UserSettings;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.DisplayDialogService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.UserSettingsService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component.FileChooser;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.DefaultDisplayDialogService;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.DefaultUserSettingsService;
import com.solraria.tisweb.osgi.dmm.trayicon.core.ui.component.DefaultFileChooser;
import com.solraria.tisweb.osgi.dmm.trayicon.core.ui.component.DefaultUiScaling;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JFrame;
import javax.swing.JTextField;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DefaultPathDialogController {

  private static final String DATA_SAVED_SUCCESSFULLY_MESSAGE = "Data saved successfully.";

  private static final String ERROR_SAVING_TO_FILE_MESSAGE = "Error occurred during saving to file";

  private final FileChooser fileChooser;

  private final DisplayDialogService displayDialogService;

  private final UserSettingsService userSettingsService;

  /**
   * Builds its own collaborators rather than receiving them; the file chooser gets the shared
   * DefaultUiScaling instance.
   */
  public DefaultPathDialogController() {
    DefaultUiScaling uiScaling = DefaultUiScaling.getInstance();
    fileChooser = new DefaultFileChooser(uiScaling);
    displayDialogService = new DefaultDisplayDialogService();
    userSettingsService = new DefaultUserSettingsService();
  }

  /**
   * Loads the full user settings on every call and returns only their default-path part, so
   * nothing is cached between calls.
   */
  public DefaultPathConfigurationProperties loadConfiguration() {
    UserSettings userSettings = userSettingsService.loadConfiguration();

    return userSettings.getDefaultPathConfigurationProperties();
  }

  /**
   * The chooser starts from the text already in the field, and whatever it returns replaces that
   * text.
   */
  public void chooseFolder(JFrame jFrame, JTextField jTextField) {
    jTextField
        .setText(fileChooser.build(jFrame, jTextField.getText()));
  }

  /**
   * When usePath is false, the stored path is kept instead of the typed one, so turning the option
   * off does not erase it; e.g. stored "/data", typed "/tmp", usePath false saves ("/data",
   * false).
   */
  public void saveConfiguration(JFrame jFrame, String path, boolean usePath) {
    DefaultPathConfigurationProperties defaultPathConfigurationProperties = loadConfiguration();

    String pathToSave =
        usePath ? path : defaultPathConfigurationProperties.getDefaultPath();

    DefaultPathConfigurationProperties pathConfigurationProperties =
        DefaultPathConfigurationProperties.of(pathToSave, usePath);

    saveConfigurationWithErrorHandling(jFrame, pathConfigurationProperties);
  }

  /**
   * True only when the path names an existing directory, so a regular file yields false; Paths.get
   * throws InvalidPathException for a string it cannot parse.
   */
  public boolean isConfigurationValid(String path) {
    Path defaultPathPropertyPath = Paths.get(path);
    File file = defaultPathPropertyPath.toFile();

    return file.isDirectory() && file.exists();
  }

  /**
   * Only IOException is caught here; the frame is disposed only on success, because dispose
   * follows the save inside the private overload.
   */
  private void saveConfigurationWithErrorHandling(JFrame jFrame,
      DefaultPathConfigurationProperties downloadConfigurationData) {
    try {
      saveConfiguration(jFrame, downloadConfigurationData);

    } catch (IOException exc) {
      log.error("Error occurred during saving configuration {}.", exc.getLocalizedMessage());
      displayDialogService.showErrorDialog(jFrame, ERROR_SAVING_TO_FILE_MESSAGE);
    }
  }

  /**
   * The confirmation appears only after the save returns, and the frame is disposed last, so a
   * throwing save skips both.
   */
  private void saveConfiguration(JFrame jFrame,
      DefaultPathConfigurationProperties pathConfigurationProperties)
      throws IOException {
    userSettingsService.saveDefaultPathConfiguration(pathConfigurationProperties);
    displayDialogService.showInformationDialog(jFrame, DATA_SAVED_SUCCESSFULLY_MESSAGE);
    jFrame.dispose();
  }
}
