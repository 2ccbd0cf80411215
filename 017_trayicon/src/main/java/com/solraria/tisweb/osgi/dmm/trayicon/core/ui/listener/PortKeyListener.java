package com.solraria.tisweb.osgi.dmm.trayicon.core.ui.listener;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import lombok.AllArgsConstructor;

/**
 * Lets only digits into the port field, at most five of them (a port is 0 to 65535).
 */
@AllArgsConstructor
public class PortKeyListener extends KeyAdapter {

	private static final int MAX_PORT_LENGTH = 5;

	private final JTextField portField;

	@Override
	public void keyTyped(KeyEvent e) {
		char typed = e.getKeyChar();
		// Backspace and delete always pass, so a full five-digit field can still be shortened.
		if (typed == KeyEvent.VK_BACK_SPACE || typed == KeyEvent.VK_DELETE) {
			return;
		}
		// A digit typed over a selection replaces it, so it is allowed even at full length.
		boolean replacesSelection = portField.getSelectedText() != null;
		if (!Character.isDigit(typed) || (portField.getText().length() >= MAX_PORT_LENGTH && !replacesSelection)) {
			e.consume();
		}
	}
}
