package com.solraria.tisweb.osgi.platform.autoupdate.policy;

import lombok.RequiredArgsConstructor;

import org.apache.karaf.features.Repository;

/**
 * A {@link RepositoryFilter} implementation that excludes feature repositories the URI of which starts with
 * a given prefix. In other words, a repository is included if the beginning of its URI differs from the given
 * prefix.
 */
@RequiredArgsConstructor(staticName = "of")
public class UriPrefixExcludingRepositoryFilter implements RepositoryFilter {

    private final String prefix;

    @Override
    public boolean include(Repository repo) {
        // Plain string prefix match on the full URI text; an empty prefix matches every URI, so
        // every repository is excluded.
        boolean prefixMatches = repo.getURI().toString().startsWith(prefix);
        return !prefixMatches;
    }

}
