/*
 * Declares four accessors that each return a version as a string.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.instanceinfo;

public interface VersionProvider {

    String getClientVersion();

    String getAutoUpdateVersion();

    String getFeaturesVersion();

    String getKarafVersion();

}
