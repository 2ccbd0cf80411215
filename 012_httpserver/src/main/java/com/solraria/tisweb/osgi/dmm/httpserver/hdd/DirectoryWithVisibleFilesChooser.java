package com.solraria.tisweb.osgi.dmm.httpserver.hdd;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;

/**
 * Directory chooser that shows all files following the
 * multiple selection style: selecting one or
 * multiple files in the same folder.
 * Open button is disabled while the selection is empty.
 */
public class DirectoryWithVisibleFilesChooser extends JFileChooser {

    /**
     * @param directory The current directory the chooser is showing.
     */
    public DirectoryWithVisibleFilesChooser(File directory) {
        super(directory);
        // chooser allows selecting both files and directories
        setFileSelectionMode(FILES_AND_DIRECTORIES);
        // allow to select multiple files
        setMultiSelectionEnabled(true);
    }

    @Override
    public void setSelectedFiles(File[] selectedFiles) {
        super.setSelectedFiles(selectedFiles);
        // search for the open button and enable or disable it based on selection
        JButton approveButton = lookupButton(this, getUI().getApproveButtonText(this));
        // Re-evaluated on every selection change, so Open is disabled whenever nothing is
        // selected. This relies on a button whose text matches the UI's approve label; if none is
        // found, the last JButton seen is returned, or null, which would throw here.
        approveButton.setEnabled(validateSelection());
    }

    @Override
    public void approveSelection() {
        // when valid files are selected invoke default action
        // otherwise ignore it and keep the dialog open
        if (!validateSelection()) {
            // Returning without calling super keeps the dialog open and fires no ApproveSelection
            // action.
            return;
        }
        // let the parent do the real work and closes the dialog
        super.approveSelection();
    }

    /**
     * rule#1: at least one file is selected for multiple selection mode
     */
    private boolean validateSelection() {
        File[] selectedFile = getSelectedFiles();
        return (selectedFile != null && selectedFile.length > 0);
    }

    /**
     * helper method to recursively look up for
     * a button in file chooser component hierarchy
     *
     * @param parentComponent
     *            container where the button look up is performed
     * @param label
     *            button label
     *
     * @return found component, otherwise null
     */
    private JButton lookupButton(Container parentComponent, String label) {
        // The variable is reused by the recursive lookup below, so a failed search can still
        // return a non-matching button found on the way.
        JButton button = null;
        for (Component comp : parentComponent.getComponents()) {
            if (comp != null) {
                if (comp instanceof JButton) {
                    button = (JButton) comp;
                    if (button.getText() != null && button.getText().equals(label)) {
                        return button;
                    }
                }
                // recursive lookup
                if (comp instanceof Container
                        && (button = lookupButton((Container) comp, label)) != null) {
                    return button;
                }
            }
        }
        return button;
    }

}
