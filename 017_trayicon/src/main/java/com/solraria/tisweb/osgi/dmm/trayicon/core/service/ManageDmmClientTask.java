/*
 * Runs a start or stop strategy off the Swing event thread and then refreshes the status dialog.
 * `doInBackground` runs the action and then the status polling; `done` then reloads the dialog
 * data and closes the progress dialog.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.core.service;

import com.solraria.tisweb.osgi.dmm.trayicon.api.service.TrayIconPropertiesManagerService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component.StatusDialogComponents;
import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.controller.StatusDialogController;

import javax.swing.JDialog;
import javax.swing.SwingWorker;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Executes background task of starting / stopping the client.
 */
@AllArgsConstructor
public class ManageDmmClientTask extends SwingWorker<Boolean, Void> {

    private static final String SLEEP_TIME_PROPERTY_KEY = "sleepTimeInMillis";
    private static final String RETRY_ATTEMPTS_PROPERTY_KEY = "attempts";

    private final TrayIconPropertiesManagerService properties = DefaultTrayIconPropertiesManagerService.getInstance();
    @NonNull
    private final JDialog processingDialog;
    @NonNull
    private final ManageDmmClientService manageDmmClientService;
    @NonNull
    private final StatusDialogController statusDialogController;
    @NonNull
    private final StatusDialogComponents statusDialogComponents;

    @Override
    protected Boolean doInBackground() {
        manageDmmClientService.manageClient();
        // The result is inverted: true means the desired status was not reached within the retry
        // limit.
        return !manageDmmClientService.checkStatus();
    }

    @Override
    protected void done() {
        // Runs whether the background work succeeded or threw, so the dialog is always refreshed
        // and the processing dialog always closed.
        statusDialogController.prepareData(statusDialogComponents);
        processingDialog.dispose();
    }
}
