/*
 * Single-method predicate deciding whether a feature repository is included; it can be written as
 * a lambda.
 */
package com.solraria.tisweb.osgi.platform.autoupdate.policy;

import org.apache.karaf.features.Repository;

@FunctionalInterface
public interface RepositoryFilter {

    boolean include(Repository repo);
}
