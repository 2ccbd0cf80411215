/*
 * Holds the shared path prefix for API routes.
 */
package com.solraria.tisweb.osgi.dmm.httpserver;

public interface ApiVersion {
    String API_PREFIX = "/api";
}
