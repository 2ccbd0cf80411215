package com.solraria.tisweb.osgi.platform.autoupdate;

/**
 * Provides functions for updating feature repository versions
 */
public interface UpdateService {

    /**
     * Updates previously installed feature repositories to newer versions
     * if any are found in the remote Maven repository
     */
    void updateFeatures();

    /**
     * Uninstalls previously installed feature repositories
     * if a newer version is uploaded to the remote Maven repository
     */
    void removeOutdatedFeatures();

}
