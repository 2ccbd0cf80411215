/*
 * Checked exception thrown when no artifact URI can be found for a feature repository; the
 * constructor that takes a cause is package-private.
 */
package com.solraria.tisweb.osgi.platform.autoupdate.repository;

public class RepositoryArtifactLookupException extends Exception {

    public RepositoryArtifactLookupException(String message) {
        super(message);
    }

    RepositoryArtifactLookupException(String message, Throwable cause) {
        super(message, cause);
    }
}
