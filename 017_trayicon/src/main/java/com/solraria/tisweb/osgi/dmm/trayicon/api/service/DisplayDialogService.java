/*
 * Shows information, warning or error dialogs over a Swing frame; the title constants name each
 * kind, and each message is paired with variable arguments.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.api.service;

import javax.swing.JFrame;

public interface DisplayDialogService {

    String DIALOG_ERROR_TITLE = "Error";
    String DIALOG_WARNING_TITLE = "Warning";
    String DIALOG_INFORMATION_TITLE = "Information";

    void showInformationDialog(JFrame parent, String message, Object... args);

    void showWarningDialog(JFrame parent, String message, Object... args);

    void showErrorDialog(JFrame parent, String message, Object... args);
}
