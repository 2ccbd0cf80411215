/*
 * Controls the client status dialog. prepareData asks the status service for the background
 * client's state, maps it through a fixed table to a UI state, and sets the version label,
 * start/stop buttons and coloured status label from it. Starting and stopping both go through
 * manageClientState, which builds a modal progress dialog and runs a ManageDmmClientTask with the
 * service the factory returns for the desired action. Labels, the title and the dialog sizes are
 * read by key from the shared tray icon properties service.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.core.ui.controller;

import static com.solraria.tisweb.osgi.dmm.trayicon.api.service.CheckStatusService.Status.NOT_RUNNING;
import static com.solraria.tisweb.osgi.dmm.trayicon.api.service.CheckStatusService.Status.RUNNING;
import static com.solraria.tisweb.osgi.dmm.trayicon.api.service.CheckStatusService.Status.UPDATING;
import static com.solraria.tisweb.osgi.dmm.trayicon.core.ui.enums.StatusDialogState.CLIENT_IS_RUNNING;
import static com.solraria.tisweb.osgi.dmm.trayicon.core.ui.enums.StatusDialogState.CLIENT_IS_UPDATING;
import static com.solraria.tisweb.osgi.dmm.trayicon.core.ui.enums.StatusDialogState.CLIENT_NOT_RUNNING;
import static javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE;

import com.solraria.tisweb.osgi.dmm.trayicon.api.service.CheckStatusService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.CheckStatusService.Status;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.CheckVersionService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.DisplayDialogService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.TrayIconPropertiesManagerService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component.StatusDialogComponents;
import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.controller.StatusDialogController;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.DefaultTrayIconPropertiesManagerService;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.ManageDmmClientStateFactory;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.ManageDmmClientTask;
import com.solraria.tisweb.osgi.dmm.trayicon.core.ui.component.DefaultUiScaling;
import com.solraria.tisweb.osgi.dmm.trayicon.core.ui.enums.StatusDialogState;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class DefaultStatusDialogController implements StatusDialogController {

  /**
   * These constants are keys looked up in the global tray icon properties, not the displayed texts
   * themselves.
   */
  private static final String PLEASE_WAIT_TITLE_KEY = "pleaseWaitTitle";

  private static final String STARTING_DMM_CLIENT_LABEL_KEY = "startingDmmClient";

  private static final String STOPPING_DMM_CLIENT_LABEL_KEY = "stoppingDmmClient";

  private static final String DIALOG_MINIMUM_WIDTH_PROPERTY_KEY = "minimumDialogWidth";

  private static final String DIALOG_MINIMUM_HEIGHT_PROPERTY_KEY = "minimumDialogHeight";

  private static final String DIALOG_UP_SCALED_WIDTH_PROPERTY_KEY = "upScaledDialogWidth";

  private static final String DIALOG_UP_SCALED_HEIGHT_PROPERTY_KEY = "upScaledDialogHeight";

  /**
   * Contains one %s; the desired action is passed alongside this pattern to showWarningDialog.
   */
  private static final String DIALOG_TIMEOUT_MESSAGE =
      "Timeout occurred during executing action: \"%s\", "
          + "Please check DMM Client logs for further details.";

  /**
   * Built once at class load and wrapped as unmodifiable, so the shared table cannot change; it
   * maps RUNNING, UPDATING and NOT_RUNNING.
   */
  private static final Map<Status, StatusDialogState> STATES = buildStatesMap();


  private final CheckVersionService checkVersionService;

  private final CheckStatusService checkStatusService;

  private final ManageDmmClientStateFactory manageDmmClientStateFactory;

  private final DisplayDialogService displayDialogService;

  private final Image image;

  private final TrayIconPropertiesManagerService propertiesService =
      DefaultTrayIconPropertiesManagerService.getInstance();

  /**
   * EnumMap keys by the Status constants' order, and the unmodifiable wrapper rejects later puts.
   */
  private static Map<Status, StatusDialogState> buildStatesMap() {
    Map<Status, StatusDialogState> map = new EnumMap<>(Status.class);

    map.put(RUNNING, CLIENT_IS_RUNNING);
    map.put(UPDATING, CLIENT_IS_UPDATING);
    map.put(NOT_RUNNING, CLIENT_NOT_RUNNING);

    return Collections.unmodifiableMap(map);
  }

  /**
   * Starting is the action the not-running state wants, so the factory gets CLIENT_NOT_RUNNING's
   * desired action; stopClient likewise uses CLIENT_IS_RUNNING's.
   */
  @Override
  public void startClient(StatusDialogComponents statusDialogComponents) {
    manageClientState(statusDialogComponents,
        propertiesService.getGlobalProperty(STARTING_DMM_CLIENT_LABEL_KEY),
        CLIENT_NOT_RUNNING.getDesiredAction());
  }

  @Override
  public void stopClient(StatusDialogComponents statusDialogComponents) {
    manageClientState(statusDialogComponents,
        propertiesService.getGlobalProperty(STOPPING_DMM_CLIENT_LABEL_KEY),
        CLIENT_IS_RUNNING.getDesiredAction());
  }

  /**
   * The version is resolved before any component is touched; button enablement, label text and
   * colour all come from the mapped state.
   */
  @Override
  public void prepareData(StatusDialogComponents statusDialogComponents) {
    Status status = checkStatusService.checkStatus();
    log.info("The background service status is {}.", status);
    StatusDialogState uiState = STATES.get(status);
    String version = checkVersion(uiState);

    statusDialogComponents.getVersionLabel().setText(version);
    statusDialogComponents.getStartBtn().setEnabled(uiState.isCanBeStarted());
    statusDialogComponents.getStopBtn().setEnabled(uiState.isCanBeStopped());
    statusDialogComponents.getStatusLabel().setText(uiState.getRunningLabel());
    statusDialogComponents.getStatusLabel().setForeground(uiState.getTextColor());
  }

  /**
   * A client that is not running cannot be asked, so that state's own version text is used.
   * Otherwise the service result has its double quotes stripped; e.g. "\"abc\"" becomes abc.
   */
  private String checkVersion(StatusDialogState state) {
    if (state == CLIENT_NOT_RUNNING) {

      return state.getVersion();
    }

    return checkVersionService.getVersion().replace("\"", "");
  }

  /**
   * The task must be started before setVisible(true), because showing a modal dialog blocks this
   * thread until the dialog is hidden. get() afterwards waits for the task's result.
   */
  private void manageClientState(StatusDialogComponents statusDialogComponent,
      String processDescription, String desiredAction) {
    JDialog processingDialog =
        createProcessingJDialog(statusDialogComponent.getMainFrame(), processDescription);
    ManageDmmClientTask manageDmmClientTask = new ManageDmmClientTask(processingDialog,
        manageDmmClientStateFactory.getManageDmmClientService(desiredAction), this,
        statusDialogComponent);
    manageDmmClientTask.execute();
    processingDialog.setVisible(true);

    try {
      // A true task result means the action timed out
      if (manageDmmClientTask.get()) {

        log.warn("Timeout during executing action: {}", desiredAction);
        displayDialogService.showWarningDialog(statusDialogComponent.getMainFrame(),
            DIALOG_TIMEOUT_MESSAGE,
            desiredAction);
      }
    } catch (ExecutionException | InterruptedException e) {
      log.error("Exception occurred during task result check. {}", e.getLocalizedMessage());
    }
  }

  /**
   * Both size pairs are read as integer properties and handed to the shared UI scaling. That call
   * returns the dialog to use, so the label and bar are added to the returned instance.
   */
  private JDialog createProcessingJDialog(JFrame jFrame, String processingMessage) {
    Dimension minimumDimension =
        new Dimension(
            this.propertiesService.getGlobalIntegerProperty(DIALOG_MINIMUM_WIDTH_PROPERTY_KEY),
            this.propertiesService.getGlobalIntegerProperty(DIALOG_MINIMUM_HEIGHT_PROPERTY_KEY));

    Dimension upScaledDimension =
        new Dimension(
            this.propertiesService.getGlobalIntegerProperty(DIALOG_UP_SCALED_WIDTH_PROPERTY_KEY),
            this.propertiesService.getGlobalIntegerProperty(DIALOG_UP_SCALED_HEIGHT_PROPERTY_KEY));

    JLabel lblStatus = new JLabel(processingMessage);

    JProgressBar jProgressBar = new JProgressBar();
    jProgressBar.setIndeterminate(true);

    JDialog processingJDialog =
        new JDialog(jFrame, propertiesService.getGlobalProperty(PLEASE_WAIT_TITLE_KEY), true);

    processingJDialog =
        DefaultUiScaling.getInstance()
            .scaleJDialog(processingJDialog, minimumDimension, upScaledDimension);

    processingJDialog.add(BorderLayout.NORTH, lblStatus);
    processingJDialog.add(BorderLayout.CENTER, jProgressBar);

    // The window's close button does nothing, so the user cannot dismiss the modal dialog while
    // the action runs.
    processingJDialog.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    processingJDialog.setLocationRelativeTo(jFrame);
    processingJDialog.setResizable(false);
    processingJDialog.setIconImage(image);

    return processingJDialog;
  }
}
