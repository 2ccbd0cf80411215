package com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component;

import java.awt.Dimension;
import java.awt.PopupMenu;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * Sizes and places Swing and AWT parts for screen DPI. Location and minSize are passed as
 * Dimension objects and read as x-y values.
 */
public interface UiScaling {
	/**
	 * Dpi scale for {@link JFrame} on X-Y plate
	 * 
	 * @param jframe {@link JFrame}
	 */
	public void scaleJFrame(JFrame jframe, Dimension location, Dimension minSize);

	/**
	 * Dpi scale for {@link PopupMenu}
	 * 
	 * @param popupMenu a pop up menu component
	 * @return a scalable {@link PopupMenu}
	 */
	public PopupMenu scalePopupMenu(PopupMenu popupMenu);

	/**
	 * Dpi scale for JDialog on X-Y plate
	 * 
	 * @param jdialog {@link JDialog}
	 */
	public JDialog scaleJDialog(JDialog jdialog, Dimension location, Dimension minSize);

	/**
	 * Dpi scale for JFileChooser on X-Y plate
	 * 
	 * @param jfileChooser {@link JFileChooser}
	 */
	public JFileChooser scaleJFileChooser(JFileChooser jfileChooser);

}
