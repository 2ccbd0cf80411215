package com.solraria.tisweb.osgi.dmm.trayicon.api.ui.view;

/**
 * Common entry point for showing any tray dialog.
 */
public interface Dialog {
	/**
	 * Show the dialog
	 */
	public void showDialog();
}
