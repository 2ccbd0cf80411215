/*
 * Single-method contract that maps a Karaf feature repository to an artifact URI or fails with a
 * RepositoryArtifactLookupException.
 */
package com.solraria.tisweb.osgi.platform.autoupdate.repository;

import java.net.URI;

import org.apache.karaf.features.Repository;

public interface RepositoryLookupService {

    URI lookupArtifactUri(Repository repository) throws RepositoryArtifactLookupException;

}
