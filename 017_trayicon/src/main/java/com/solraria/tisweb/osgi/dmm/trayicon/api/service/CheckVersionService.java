/*
 * Supplies a version string through a single getter.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.api.service;

public interface CheckVersionService {
    String getVersion();
}
