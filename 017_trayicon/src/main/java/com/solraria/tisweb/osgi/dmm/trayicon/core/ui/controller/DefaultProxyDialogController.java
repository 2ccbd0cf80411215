/*
 * Drives the proxy settings dialog by filling its fields from the proxy configuration file and
 * keeping the four radio buttons and their text fields in step with the selected proxy type. It
 * also validates the entered values and writes them back. The configuration file object and the
 * validator are created per controller and shared by loading and saving, while the dialog service
 * comes in through the Lombok-generated constructor. A proxy type may arrive either as the stored
 * config string or as a radio button's label, and setProxyDialogState accepts both forms.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.core.ui.controller;

import static com.solraria.tisweb.osgi.dmm.trayicon.core.ui.enums.ProxyConfigurationType.AUTO_CONF;
import static com.solraria.tisweb.osgi.dmm.trayicon.core.ui.enums.ProxyConfigurationType.MANUAL;
import static com.solraria.tisweb.osgi.dmm.trayicon.core.ui.enums.ProxyConfigurationType.NO_PROXY;
import static com.solraria.tisweb.osgi.dmm.trayicon.core.ui.enums.ProxyConfigurationType.SYSTEM;

import com.solraria.tisweb.osgi.dmm.trayicon.api.model.ProxyData;
import com.solraria.tisweb.osgi.dmm.trayicon.api.model.ProxyDataMapper;
import com.solraria.tisweb.osgi.dmm.trayicon.api.model.ValidationResult;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.DisplayDialogService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.ProxyDataValidatorService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component.ProxyDialogComponents;
import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.controller.ProxyDialogController;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.DefaultProxyDataValidatorService;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.ProxyConfigurationConfigFile;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class DefaultProxyDialogController implements ProxyDialogController {

  private static final String PROXY_SETTING_SAVED_MESSAGE = "Proxy settings saved successfully";

  private static final String ERROR_OCCURRED_MESSAGE = "Error occurred. Proxy settings not saved!";

  /**
   * Formatted into both the load and the save log messages before SLF4J fills the {} placeholder.
   */
  private static final String PROXY_DATA = "proxy data file";

  private final DisplayDialogService displayDialogService;

  private final ProxyConfigurationConfigFile proxyConfigurationConfigFile =
      new ProxyConfigurationConfigFile();

  private final ProxyDataValidatorService proxyDataValidatorService =
      new DefaultProxyDataValidatorService();

  /**
   * Loads the file first, then copies the five text values, and only then applies the radio and
   * enabled state from the stored type. Any exception, including one from loading, is only logged,
   * so the dialog keeps whatever its fields already held.
   */
  @Override
  public void prepareData(ProxyDialogComponents proxyComponents) {
    try {
      proxyConfigurationConfigFile.loadData();

      proxyComponents.getHostField().setText(proxyConfigurationConfigFile.getProxyHost());
      proxyComponents.getPortField().setText(proxyConfigurationConfigFile.getProxyPort());
      proxyComponents.getLoginField().setText(proxyConfigurationConfigFile.getProxyUser());
      proxyComponents.getPasswordField().setText(proxyConfigurationConfigFile.getProxyPassword());
      proxyComponents.getUrlField().setText(proxyConfigurationConfigFile.getProxyConfigUrl());

      setProxyDialogState(proxyConfigurationConfigFile.getProxyType(), proxyComponents);
    } catch (Exception e) {
      log.error(String.format("Cannot load %s! {}", PROXY_DATA), e.getLocalizedMessage());
    }
  }

  /**
   * The mapper reads the current component values, and an empty error message means the data is
   * valid. On error the dialog stays open with the message shown. Otherwise the frame is disposed
   * after saveConfiguration returns, whether that reported success or an error.
   */
  @Override
  public void validateAndSaveData(ProxyDialogComponents proxyComponents) {
    ProxyData proxyData = ProxyDataMapper.createProxyData(proxyComponents);
    ValidationResult validationResult = proxyDataValidatorService.validateProxyFields(proxyData);

    // getErrorMessage() must not be null here, since equals is called on it.
    if (!validationResult.getErrorMessage().equals("")) {
      displayDialogService.showErrorDialog(proxyComponents.getMainFrame(),
          validationResult.getErrorMessage());

      return;
    }

    saveConfiguration(proxyData, proxyComponents.getMainFrame());
    proxyComponents.getMainFrame().dispose();
  }

  /**
   * The clicked button's label serves as the proxy type; the ActionEvent is not read.
   */
  @Override
  public void setRadioButtonState(JRadioButton jRadioButton, ActionEvent e,
      ProxyDialogComponents proxyDialogComponents) {
    setProxyDialogState(jRadioButton.getText(), proxyDialogComponents);
  }

  /**
   * Writes every field, including those of the unselected modes, and derives the type from the
   * radio flags; saveData runs last so the file receives the full set. Any exception logs and
   * shows an error dialog instead of the success message.
   */
  private void saveConfiguration(ProxyData proxyData, JFrame mainFrame) {
    try {
      proxyConfigurationConfigFile.setProxyHost(proxyData.getHost());
      proxyConfigurationConfigFile.setProxyPort(proxyData.getPort());
      proxyConfigurationConfigFile.setProxyUser(proxyData.getLogin());
      proxyConfigurationConfigFile.setProxyPassword(proxyData.getPassword());
      proxyConfigurationConfigFile.setProxyConfigUrl(proxyData.getUrl());
      proxyConfigurationConfigFile.setProxyType(getTypeOfProxyConfig(proxyData));
      proxyConfigurationConfigFile.saveData();

      displayDialogService.showInformationDialog(mainFrame, PROXY_SETTING_SAVED_MESSAGE);

    } catch (Exception e) {
      log.error(String.format("Cannot save %s! {}", PROXY_DATA), e.getLocalizedMessage());
      displayDialogService.showErrorDialog(mainFrame, ERROR_OCCURRED_MESSAGE);
    }
  }

  /**
   * Each matching branch selects exactly one radio button and enables only that mode's text
   * fields. AUTO_CONF enables the URL field, MANUAL enables host, port, login and password, and
   * SYSTEM and NO_PROXY disable all five. A type matching none of the four leaves every component
   * unchanged.
   */
  private void setProxyDialogState(String proxyType, ProxyDialogComponents proxyDialogComponents) {
    if (Arrays
        .asList(
            AUTO_CONF.getConfigType(),
            AUTO_CONF.getUiType())
        .contains(proxyType)) {
      setStateOfNoProxy(false, proxyDialogComponents);
      setStateOfSystemProxy(false, proxyDialogComponents);
      setStateOfManualProxy(false, proxyDialogComponents);
      setStateOfAutomaticProxy(true, proxyDialogComponents);

      return;
    }

    if (Arrays.asList(
        MANUAL.getConfigType(),
        MANUAL.getUiType())
        .contains(proxyType)) {
      setStateOfNoProxy(false, proxyDialogComponents);
      setStateOfSystemProxy(false, proxyDialogComponents);
      setStateOfManualProxy(true, proxyDialogComponents);
      setStateOfAutomaticProxy(false, proxyDialogComponents);

      return;
    }

    if (Arrays.asList(
        SYSTEM.getConfigType(),
        SYSTEM.getUiType())
        .contains(proxyType)) {
      setStateOfNoProxy(false, proxyDialogComponents);
      setStateOfSystemProxy(true, proxyDialogComponents);
      setStateOfManualProxy(false, proxyDialogComponents);
      setStateOfAutomaticProxy(false, proxyDialogComponents);
    }

    if (Arrays.asList(
        NO_PROXY.getConfigType(),
        NO_PROXY.getUiType())
        .contains(proxyType)) {
      setStateOfNoProxy(true, proxyDialogComponents);
      setStateOfSystemProxy(false, proxyDialogComponents);
      setStateOfManualProxy(false, proxyDialogComponents);
      setStateOfAutomaticProxy(false, proxyDialogComponents);
    }
  }

  private void setStateOfManualProxy(boolean isEnabled,
      ProxyDialogComponents proxyDialogComponents) {
    proxyDialogComponents.getManualProxy().setSelected(isEnabled);
    setEditableAndEnableTextFields(
        isEnabled,
        proxyDialogComponents.getHostField(),
        proxyDialogComponents.getPortField(),
        proxyDialogComponents.getLoginField(),
        proxyDialogComponents.getPasswordField());
  }

  private void setStateOfAutomaticProxy(boolean isEnabled,
      ProxyDialogComponents proxyDialogComponents) {
    proxyDialogComponents.getAutomaticProxy().setSelected(isEnabled);
    setEditableAndEnableTextFields(
        isEnabled,
        proxyDialogComponents.getUrlField());
  }

  /**
   * The no-proxy and system modes have no text fields of their own, so only the button selection
   * changes.
   */
  private void setStateOfNoProxy(boolean isEnabled,
      ProxyDialogComponents proxyDialogComponents) {
    proxyDialogComponents.getNoProxy().setSelected(isEnabled);
  }

  private void setStateOfSystemProxy(boolean isEnabled,
      ProxyDialogComponents proxyDialogComponents) {
    proxyDialogComponents.getSystemProxy().setSelected(isEnabled);
  }

  /**
   * Flags are checked in a fixed priority of no proxy, manual, then system. If none is set,
   * automatic configuration is assumed; e.g. all three false gives AUTO_CONF's config type.
   */
  private String getTypeOfProxyConfig(ProxyData proxyData) {
    if (proxyData.isNoProxy()) {
      return NO_PROXY.getConfigType();

    } else if (proxyData.isManualProxy()) {
      return MANUAL.getConfigType();

    } else if (proxyData.isSystemProxy()) {
      return SYSTEM.getConfigType();
    }

    return AUTO_CONF.getConfigType();
  }

  /**
   * Editable and enabled are always set together, so a field is either fully usable or neither.
   */
  private void setEditableAndEnableTextFields(
      boolean isEnabled,
      JTextField... jTextFields) {
    for (JTextField jTextField : jTextFields) {
      jTextField.setEditable(isEnabled);
      jTextField.setEnabled(isEnabled);
    }
  }
}
