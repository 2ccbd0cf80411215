/*
 * Decides which feature repositories to update, which are outdated, and whether one is uninstalled
 * when updated.
 */
package com.solraria.tisweb.osgi.platform.autoupdate.policy;

import java.util.Set;

import org.apache.karaf.features.Repository;

public interface UpdatePolicy {

    Set<Repository> getRepositoriesToUpdate();

    boolean shouldUninstallUponUpdate(Repository repo);

    Set<Repository> getOutdatedRepositories();

}
