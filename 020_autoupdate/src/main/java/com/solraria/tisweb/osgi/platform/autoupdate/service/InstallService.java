package com.solraria.tisweb.osgi.platform.autoupdate.service;

import java.net.URI;

/**
 * Installs and removes features by the URI of their feature repository.
 */
public interface InstallService {
    /**
     * Perform a feature installation operation.
     *
     * @param toInstall URI of the feature repository to install from.
     * @param upgrade   Should the install perform an upgrade?
     * @throws Exception in the event something goes wrong during the install.
     */
    void installFeature(URI toInstall, boolean upgrade) throws Exception;

    /**
     * Removes the features installed from the repository at this URI; may throw on failure.
     */
    void uninstallFeature(URI repo) throws Exception;
}
