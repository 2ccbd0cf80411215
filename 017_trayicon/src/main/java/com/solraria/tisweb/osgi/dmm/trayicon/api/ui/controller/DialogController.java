package com.solraria.tisweb.osgi.dmm.trayicon.api.ui.controller;

/**
 * T is the components holder a dialog hands to its controller, e.g. ProxyDialogComponents.
 */
public interface DialogController<T> {

	/**
	 * Init data when dialog build
	 * 
	 * @param dialog which holds all component to work on
	 */
	public void prepareData(T dialog);
}
