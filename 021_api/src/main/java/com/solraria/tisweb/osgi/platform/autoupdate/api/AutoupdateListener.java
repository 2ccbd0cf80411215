package com.solraria.tisweb.osgi.platform.autoupdate.api;

/**
 * Listener for Autoupdate events
 */
public interface AutoupdateListener {
	/**
	 * Event for Notification about the start of Updateprocess
	 */
	public void onUpdateStart();

	/**
	 * Event for Notification about the end of Updateprocess
	 */
	public void onUpdateEnd();
}
