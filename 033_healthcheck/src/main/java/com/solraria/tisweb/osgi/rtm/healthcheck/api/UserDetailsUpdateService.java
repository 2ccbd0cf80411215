/*
 * Declares a single no-argument, no-result operation for updating configuration.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.api;

public interface UserDetailsUpdateService {
    void updateConfiguration();
}
