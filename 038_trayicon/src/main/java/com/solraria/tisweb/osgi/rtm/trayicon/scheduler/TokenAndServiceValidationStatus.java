/*
 * Receives one of three status callbacks from each check run.
 */
package com.solraria.tisweb.osgi.rtm.trayicon.scheduler;

public interface TokenAndServiceValidationStatus {

    void tokenExpired();
    void serviceNotRunning();
    void tokenValid();
}
