package com.solraria.tisweb.osgi.platform.autoupdate.api;

/**
 * Servicelayer, basis for Updateinformationen
 */
public interface AutoupdateStatusService {

	/**
	 * 
	 * true when one Update is running
	 * 
	 * @return state of Update, true for Update running, false for no Updates
	 */
	public boolean isUpdateInProgress();

}
