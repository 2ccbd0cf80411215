package com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component;

import java.awt.PopupMenu;
import java.awt.event.ActionListener;

/**
 * Wraps one PopupMenu; items added through buildMenuItem appear on the menu that getPopupMenu
 * returns.
 */
public interface PopupMenuWrapper {
	/**
	 * Build {@link java.awt.MenuItem} action over the {@link PopupMenu}
	 * 
	 * @param text of the button
	 * @param l    {@link ActionListener}
	 */
	public void buildMenuItem(String text, ActionListener l);

	/**
	 * Return the instance of {@link PopupMenu}
	 * 
	 * @return {@link PopupMenu}
	 */
	public PopupMenu getPopupMenu();
}
