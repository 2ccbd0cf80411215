/*
 * Holds the JFrame shared by dialog component groups, exposed through a Lombok-generated getter.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component;

import javax.swing.JFrame;

import lombok.Getter;

@Getter
public class DialogComponents {

	private JFrame mainFrame;

	public DialogComponents(JFrame mainFrame) {
		this.mainFrame = mainFrame;
	}
}
