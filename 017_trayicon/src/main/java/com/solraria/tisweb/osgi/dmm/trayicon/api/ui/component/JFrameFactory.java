package com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Shared way to lay out and place application windows, so every window gets the same title, size
 * and placement handling.
 */
public interface JFrameFactory {

	/**
	 * Create Swing-Window pattern for entire app
	 * 
	 * @param title    of the app
	 * @param jframe   app window object
	 * @param location custom location point around the screen
	 * @param minSize  dimension of the app window when its not full screen
	 * @param jpanel   {@link JPanel}
	 */
	public void createView(String title, JFrame jframe, Dimension location, Dimension minSize, JPanel jpanel);

	/**
	 * Show swing window into the center of the screen
	 * 
	 * @param jframe
	 */
	public void showCentered(JFrame jframe);
}
