package com.solraria.tisweb.osgi.dmm.httpserver.version;

/**
 * The version of this client, as the version-check route reports it.
 */
public interface VersionService {

    /**
     * The default implementation gives the client feature version, or "unknown".
     */
    String getVersion();
}
