/*
 * Keeps the save button enabled only while the controller accepts the path field's text. Each
 * insert, remove and attribute-change event re-checks the field's whole current text, not only the
 * part that changed.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.core.service;

import com.solraria.tisweb.osgi.dmm.trayicon.core.ui.controller.DefaultPathDialogController;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import lombok.AllArgsConstructor;

/**
 * Enables the save button of the default-path dialog only while the path field names an existing
 * directory.
 */
@AllArgsConstructor
public class DefaultPathTextFieldDocumentListener implements DocumentListener {

	private final DefaultPathDialogController defaultPathDialogController;
	private final JButton saveButton;
	private final JTextField pathField;

	@Override
	public void insertUpdate(DocumentEvent e) {
		updateSaveButton();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		updateSaveButton();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		updateSaveButton();
	}

	private void updateSaveButton() {
		saveButton.setEnabled(defaultPathDialogController.isConfigurationValid(pathField.getText()));
	}
}
