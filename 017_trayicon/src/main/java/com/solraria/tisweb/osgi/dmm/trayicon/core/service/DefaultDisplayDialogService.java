package com.solraria.tisweb.osgi.dmm.trayicon.core.service;

import com.solraria.tisweb.osgi.dmm.trayicon.api.service.DisplayDialogService;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * This class represents feature of displaying dialogs.
 * Class implements {@link DisplayDialogService} and its methods.
 **/
public class DefaultDisplayDialogService implements DisplayDialogService {

    /**
     * Shows information dialog.
     *
     * @param targetFrame frame
     * @param message     message
     * @param messageArgs message args
     */
    @Override
    public void showInformationDialog(JFrame targetFrame, String message, Object... messageArgs) {
        // The message is a String.format pattern, so a literal percent sign in it must be written
        // as %% or formatting fails.
        JOptionPane.showMessageDialog(targetFrame, String.format(message, messageArgs), "Information",
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Shows warning dialog.
     *
     * @param targetFrame frame
     * @param message     message
     * @param messageArgs message args
     */
    @Override
    public void showWarningDialog(JFrame targetFrame, String message, Object... messageArgs) {
        // Same formatting rule as the information dialog; the dialog blocks until it is dismissed.
        JOptionPane.showMessageDialog(targetFrame, String.format(message, messageArgs), "Warning",
                JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Shows error dialog.
     *
     * @param targetFrame frame
     * @param message     message
     * @param messageArgs message args
     */
    @Override
    public void showErrorDialog(JFrame targetFrame, String message, Object... messageArgs) {
        // Same formatting rule; this dialog differs only in its title and icon.
        JOptionPane.showMessageDialog(targetFrame, String.format(message, messageArgs), "Error",
                JOptionPane.ERROR_MESSAGE);
    }

}
