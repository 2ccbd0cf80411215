/*
 * Decides update, uninstall and outdated status of feature repositories by applying three separate
 * filter sets. Both set-returning methods fetch the required repositories from the service on each
 * call and log their URIs. They then keep only the repositories that every filter in the relevant
 * set includes. A predicate with an empty filter set answers false, so no repository is selected
 * unless at least one filter is configured for that decision.
 */
package com.solraria.tisweb.osgi.platform.autoupdate.policy;

import com.solraria.tisweb.osgi.platform.autoupdate.service.RequiredRepositoryService;
import com.solraria.tisweb.osgi.platform.autoupdate.utils.LogMessageUtils;

import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.karaf.features.Repository;

/**
 * Update policy based on filters
 */
@Slf4j
@RequiredArgsConstructor
public class FiltersUpdatePolicy implements UpdatePolicy {

    /**
     * Supplies the candidate repositories for both set-returning queries; each of the three filter
     * sets below drives one decision.
     */
    @NonNull
    private final RequiredRepositoryService requiredRepositoryService;
    @NonNull
    private final Set<RepositoryFilter> installNewVersionFilters;
    @NonNull
    private final Set<RepositoryFilter> uninstallUponUpdateFilters;
    @NonNull
    private final Set<RepositoryFilter> outOfDateFilters;

    @Override
    public Set<Repository> getRepositoriesToUpdate() {

        Set<Repository> requiredRepos = requiredRepositoryService.listRequiredRepositories();
        logRequiredRepositories(requiredRepos);

        return decideWhichToUpdate(requiredRepos);
    }

    @Override
    public boolean shouldUninstallUponUpdate(Repository repo) {
        // An empty filter set must yield false even though allMatch on an empty stream is true,
        // and filtersPresent guards that. With no filters, allInclude is true but the result is
        // false.
        boolean filtersPresent = !uninstallUponUpdateFilters.isEmpty();
        boolean allInclude = uninstallUponUpdateFilters.stream().allMatch(filter -> filter.include(repo));
        boolean shouldBeUninstalled = filtersPresent && allInclude;
        log.debug("The repository at {} should{} be uninstalled.",
                repo.getURI(), (shouldBeUninstalled ? "" : " not"));

        return shouldBeUninstalled;
    }

    @Override
    public Set<Repository> getOutdatedRepositories() {
        Set<Repository> requiredRepos = requiredRepositoryService.listRequiredRepositories();
        logRequiredRepositories(requiredRepos);

        return decideWhichAreOutdated(requiredRepos);
    }

    private Set<Repository> decideWhichToUpdate(Set<Repository> requiredRepos) {
        return requiredRepos.stream()
                .filter(this::shouldBeUpdated)
                .collect(Collectors.toSet());
    }

    private Set<Repository> decideWhichAreOutdated(Set<Repository> requiredRepos) {
        return requiredRepos.stream().filter(this::isOutdated).collect(Collectors.toSet());
    }

    /**
     * Same rule as shouldUninstallUponUpdate, but over the install-new-version filters; a single
     * rejecting filter excludes the repository.
     */
    private boolean shouldBeUpdated(Repository repo) {
        boolean filtersPresent = !installNewVersionFilters.isEmpty();
        boolean allInclude =  installNewVersionFilters.stream().allMatch(filter -> filter.include(repo));
        boolean shouldBeUpdated = filtersPresent && allInclude;
        log.debug("The repository at {} should{} be updated.",
                repo.getURI(), (shouldBeUpdated ? "" : " not"));
        return shouldBeUpdated;
    }

    private boolean isOutdated(Repository repo) {
        boolean filtersPresent = !outOfDateFilters.isEmpty();
        boolean allInclude =  outOfDateFilters.stream().allMatch(filter -> filter.include(repo));
        boolean isOutdated = filtersPresent && allInclude;
        log.debug("The repository at {} is{} outdated.",
                repo.getURI(), (isOutdated ? "" : " not"));

        return isOutdated;
    }

    private void logRequiredRepositories(Set<Repository> requiredRepos) {
        // Guarding on the info level skips building the joined URI string when it would not be
        // logged.
        if (log.isInfoEnabled()) {
            String uris = LogMessageUtils.joinMapped(", ", Repository::getURI, requiredRepos);
            log.info("The required feature repository URIs {}", uris);
        }
    }

}
