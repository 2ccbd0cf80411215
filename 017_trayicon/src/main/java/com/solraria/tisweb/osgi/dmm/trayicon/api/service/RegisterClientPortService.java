/*
 * Registers a client port, which is passed as a string and not as a number.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.api.service;

public interface RegisterClientPortService {

    void registerClientPort(String port);
}
