/*
 * JPanel preset with GridBagLayout, plus helpers that place components by grid cell with shared
 * padding and stretch settings.
 */
package com.solraria.tisweb.osgi.rtm.trayicon.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

@SuppressWarnings("serial")
class GridBagPanel extends JPanel {

    GridBagPanel() {
        super();
        setLayout(new GridBagLayout());
    }

    /**
     * Overwrites gridx and gridy on the given constraints; reusing one object across calls works
     * because GridBagLayout stores a copy on add.
     */
    void addElement(JComponent component, GridBagConstraints gridBagConstraints, int xPosition, int yPosition) {
        gridBagConstraints.gridx = xPosition;
        gridBagConstraints.gridy = yPosition;
        this.add(component, gridBagConstraints);
    }

    GridBagConstraints createGridBagConstraint(int insetTop, int insetLeft, int insetBottom, int insetRight, double weightX, double weightY) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(insetTop, insetLeft, insetBottom, insetRight);
        // Fill BOTH stretches each component over its cell, and the weights decide how extra space
        // is shared.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = weightX;
        gridBagConstraints.weighty = weightY;
        return gridBagConstraints;

    }

}
