package com.solraria.tisweb.osgi.dmm.trayicon.api.ui.controller;

import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component.ProxyDialogComponents;

import java.awt.event.ActionEvent;

import javax.swing.JRadioButton;

/**
 * Controller for the proxy dialog; the radio buttons pick one of no, system, manual or automatic
 * proxy.
 */
public interface ProxyDialogController extends DialogController<ProxyDialogComponents> {

	/**
	 * Validate and save input data from the dialog
	 * 
	 * @param dialog
	 */
	public void validateAndSaveData(ProxyDialogComponents dialog);

	
	/**
	 * Trigger other's radio button when one has clicked
	 * 
	 * @param selectedBtn
	 * @param e
	 * @param dialog
	 */
	public void setRadioButtonState(JRadioButton selectedBtn, ActionEvent e, ProxyDialogComponents dialog);

}
