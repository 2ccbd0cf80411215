/*
 * A JPanel that uses GridBagLayout; addElement writes the grid position, and optionally the
 * anchor, into the caller's constraints and then adds the component.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.core.ui.component;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class GridBagPanel extends JPanel {

	public GridBagPanel() {
		super();
		setLayout(new GridBagLayout());
	}

	public void addElement(JComponent component, GridBagConstraints gridBagConstraints, int xPosition, int yPosition) {
		// The caller's constraints object is changed in place, so a reused object keeps the last
		// position and anchor set on it.
		gridBagConstraints.gridx = xPosition;
		gridBagConstraints.gridy = yPosition;
		this.add(component, gridBagConstraints);
	}

	public void addElement(JComponent component, GridBagConstraints gridBagConstraints, int xPosition, int yPosition,
			int anchor) {
		gridBagConstraints.anchor = anchor;
		addElement(component, gridBagConstraints, xPosition, yPosition);
	}
}
