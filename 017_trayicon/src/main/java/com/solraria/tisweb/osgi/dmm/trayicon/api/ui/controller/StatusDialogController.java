package com.solraria.tisweb.osgi.dmm.trayicon.api.ui.controller;

import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component.StatusDialogComponents;

/**
 * Start and stop callbacks receive the dialog so they can update its buttons and status label.
 */
public interface StatusDialogController extends DialogController<StatusDialogComponents> {

	/**
	 * Callback method when user click start button
	 * 
	 * @param dialog
	 */
	public void startClient(StatusDialogComponents dialog);

	/**
	 * Callback method when user click stop button
	 * 
	 * @param dialog
	 */
	public void stopClient(StatusDialogComponents dialog);

}
