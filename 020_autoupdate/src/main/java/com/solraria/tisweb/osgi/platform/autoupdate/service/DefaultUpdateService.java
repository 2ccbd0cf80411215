/*
 * Runs the update and clean-up cycles for feature repositories. updateFeatures asks the policy
 * which repositories to update and then takes the update permission. For each repository it looks
 * up the latest artifact URI and installs it when that version ranks above the installed one. On
 * failure it rolls back the new install; on success it uninstalls the old repository if the policy
 * allows. removeOutdatedFeatures uninstalls the policy's outdated set under the same permission. A
 * failure on one repository is logged and swallowed, so the others still proceed.
 */
package com.solraria.tisweb.osgi.platform.autoupdate.service;

import com.solraria.tisweb.osgi.platform.autoupdate.UpdateService;
import com.solraria.tisweb.osgi.platform.autoupdate.maven.ArtifactInfo;
import com.solraria.tisweb.osgi.platform.autoupdate.policy.UpdatePolicy;
import com.solraria.tisweb.osgi.platform.autoupdate.repository.RepositoryArtifactLookupException;
import com.solraria.tisweb.osgi.platform.autoupdate.repository.RepositoryLookupService;
import com.solraria.tisweb.osgi.platform.autoupdate.service.permission.UpdatePermission;
import com.solraria.tisweb.osgi.platform.autoupdate.service.permission.UpdatePermissionService;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.karaf.features.Repository;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

@Slf4j
@RequiredArgsConstructor
public class DefaultUpdateService implements UpdateService {
    @NonNull
    private final UpdatePermissionService permissionService;

    @NonNull
    private final RepositoryLookupService repositoryLookupService;

    @NonNull
    private final UpdatePolicy updatePolicy;

    @NonNull
    private final InstallService installService;

    @NonNull
    private final AutoupdateListenerTracker listenerTracker;

    /**
     * Templates with {0} and {1} are filled by MessageFormat, those with {} are SLF4J
     * placeholders, and INSTALL_FAILED uses String.format's %s.
     */
    private static final String NEW_VERSION_LOOKUP_FAILED = "Failed to look up newest repository version {0}. " +
            "Exception: {1}";

    private static final String INSTALL_FAILED = "Failed to install features from repository at %s.";

    private static final String UPDATING_FEATURES = "Updating features...";

    private static final String UPDATE_COMPLETE = "The update has completed.";

    private static final String REMOVING_OUT_OF_DATE_REPOSITORIES = "Removing out-of-date repositories...";

    private static final String REMOVED_OUT_OF_DATE_REPOSITORIES = "Removed out-of-date-repositories.";

    private static final String REPOSITORY_REMOVAL_FAILED = "Failed to remove repository at URI {0}. Exception: {1}";

    private static final String FAILED_TO_ACQUIRE_THE_UPDATE_PERMISSION = "Failed to acquire the update permission: {}";

    private static final String URIS_OF_REPOS_TO_UPDATE = "The URIs of feature repositories to update are:";

    private static final String NO_OUTDATED_FEATURES_TO_REMOVE = "No outdated features to remove";

    private static final String URIS_OF_OUTDATED_REPOS = "The URIs of out-of-date feature repositories are:";

    private static final String REPOSITORY_ALREADY_NEWEST = "Repository at {} already in newest version.";

    private static final String UNINSTALLING_NEW_FEATURES = "Uninstalling new features from repository {} ...";

    private static final String UNINSTALLED_NEW_FEATURES = "Uninstalled new features from repository {}.";

    private static final String SKIPPING_REPOSITORY_UNINSTALL = "Skipping uninstall of feature repository " +
            "at {} after installation of a new version.";

    private static final String UNINSTALLING_OLD_FEATURES = "Uninstalling old features from repository {} ...";

    private static final String UNINSTALLED_OLD_FEATURES = "Uninstalled old features from repository {}.";

    private static final String INDENT = "    ";    // The logging indent.


    @Override
    public void updateFeatures() {
        // The set is logged before the permission is taken, so the list appears even if acquiring
        // the permission is interrupted.
        Set<Repository> reposToUpdate = updatePolicy.getRepositoriesToUpdate();
        logReposToUpdate(reposToUpdate);

        // The permission is held for the whole update and released by try-with-resources.
        // acquirePermission throws InterruptedException if the wait is interrupted.
        try (UpdatePermission ignored = permissionService.acquirePermission()) {
            log.info(UPDATING_FEATURES);
            listenerTracker.notifyOfStart();
            updateRepositories(reposToUpdate);
            log.info(UPDATE_COMPLETE);
        } catch (InterruptedException exc) {
            log.error(FAILED_TO_ACQUIRE_THE_UPDATE_PERMISSION, exc.getMessage());
        } finally {
            // Runs on every path, so listeners get the end notification even when acquisition was
            // interrupted and notifyOfStart never ran.
            listenerTracker.notifyOfEnd();
        }
    }

    @Override
    public void removeOutdatedFeatures() {
        Set<Repository> outOfDateRepos = updatePolicy.getOutdatedRepositories();
        // Returns before taking the permission when nothing is outdated.
        if (outOfDateRepos.isEmpty()) {
            log.info(NO_OUTDATED_FEATURES_TO_REMOVE);
            return;
        }

        logOutdatedRepos(outOfDateRepos);

        try (UpdatePermission ignored = permissionService.acquirePermission()) {
            log.info(REMOVING_OUT_OF_DATE_REPOSITORIES);
            uninstallRepositories(outOfDateRepos);
            log.info(REMOVED_OUT_OF_DATE_REPOSITORIES);
        } catch (InterruptedException exc) {
            log.error(FAILED_TO_ACQUIRE_THE_UPDATE_PERMISSION, exc.getMessage());
        }
    }

    /**
     * Each removal catches its own exception, so a failure on one repository does not stop the
     * rest.
     */
    private void uninstallRepositories(Set<Repository> outOfDateRepos) {
        outOfDateRepos.forEach(this::uninstallFromRepository);
    }

    private void updateRepositories(Set<Repository> reposToUpdate) {
        for (Repository repo : reposToUpdate) {
            // An empty result means the lookup failed; that repository is skipped and the loop
            // moves on.
            Optional<URI> uriLookupResult = findLastUploadedRepositoryUri(repo);
            uriLookupResult.ifPresent(uri -> updateRepositoryIfNecessary(repo, uri));
        }
    }

    @SuppressWarnings("squid:S3776")    // Suppress "Cognitive Complexity should not be too high"
    private void updateRepositoryIfNecessary(Repository oldRepo, URI newRepoUri) {
        if (isAlreadyUpToDate(oldRepo, newRepoUri)) {
            log.info(REPOSITORY_ALREADY_NEWEST, newRepoUri);
            return;
        }
        updateRepository(oldRepo, newRepoUri);
    }

    private void updateRepository(Repository oldRepo, URI newRepoUri) {
        // The installFromRepository method is allowed to throw exceptions because installation might
        // fail. On failure, any newly installed features from the new repository are removed again.
        try {
            // Any exception from computing the flag or from the install lands in the catch below
            // and is treated as a failed install.
            boolean toUpgrade = shouldDoUpgrade(oldRepo.getURI(), newRepoUri);
            installFromRepository(newRepoUri, toUpgrade);
        } catch (Exception exc) {
            String message = String.format(INSTALL_FAILED, newRepoUri);
            log.error(message, exc);

            // Rolls back a partial install by uninstalling whatever the new repository URI brought
            // in; the old repository stays installed and untouched.
            log.info(UNINSTALLING_NEW_FEATURES, newRepoUri);
            uninstallFromRepository(newRepoUri);
            log.info(UNINSTALLED_NEW_FEATURES, newRepoUri);

            return;
        }

        // Reached only after a successful install, so the old repository is removed only once its
        // replacement is in place, and the policy may choose to keep it.
        if (updatePolicy.shouldUninstallUponUpdate(oldRepo)) {
            log.info(UNINSTALLING_OLD_FEATURES, oldRepo.getURI());
            uninstallFromRepository(oldRepo);
            log.info(UNINSTALLED_OLD_FEATURES, oldRepo.getURI());
        } else {
            log.info(SKIPPING_REPOSITORY_UNINSTALL, oldRepo.getURI());
        }
    }

    /**
     * Determine if the upgrade flag should be set during install of a new feature.
     * <p>
     * The flag is only set when both URIs point to the DMM-Client artifact and their versions differ.
     *
     * @param oldUri The URI of the existing feature that this feature will be replacing.
     * @param newUri The URI of the feature about to be installed.
     * @return Should the install of the new feature include setting the upgrade flag?
     */
    protected boolean shouldDoUpgrade(URI oldUri, URI newUri) {
        ArtifactInfo oldArtifact = ArtifactInfo.parseUri(oldUri);
        ArtifactInfo newArtifact = ArtifactInfo.parseUri(newUri);

        // The flag can only be set when both artifact ids equal this one id; any other pair
        // returns false without looking at versions.
        if (Objects.equals(oldArtifact.getArtifactId(), "dmm-client")
                && Objects.equals(newArtifact.getArtifactId(), "dmm-client")) {
            // Equality here is Maven version comparison, not string equality, so 1.0 and 1.0.0
            // count as the same version and give false; any difference, including a lower new
            // version, gives true.
            DefaultArtifactVersion oldVersion = new DefaultArtifactVersion(oldArtifact.getVersion());
            DefaultArtifactVersion newVersion = new DefaultArtifactVersion(newArtifact.getVersion());

            // The upgrade settings should be enabled for DMM-Client when there
            // is a version change.
            return !newVersion.equals(oldVersion);
        }

        // Default to not setting the upgrade flag.
        return false;
    }

    private Optional<URI> findLastUploadedRepositoryUri(Repository repo) {
        try {
            URI uri = repositoryLookupService.lookupArtifactUri(repo);
            return Optional.of(uri);
        } catch (RepositoryArtifactLookupException exc) {
            // The short message goes to info and the stack trace only to debug, so routine lookup
            // misses stay quiet.
            String message = MessageFormat.format(NEW_VERSION_LOOKUP_FAILED, repo.getURI(), exc.getMessage());
            log.info(message);
            log.debug(message, exc);
            return Optional.empty();
        }
    }

    /**
     * @return true if the oldRepo points to a version greater or equal to the newRepoUri.
     */
    private boolean isAlreadyUpToDate(Repository oldRepo, URI newRepoUri) {
        try {
            URI oldRepoUri = oldRepo.getURI();
            ArtifactInfo oldVersion = ArtifactInfo.parseUri(oldRepoUri);
            ArtifactInfo newVersion = ArtifactInfo.parseUri(newRepoUri);

            // The result is positive only when the new artifact's version ranks above the old one.
            // An equal or lower version counts as up to date, so this path does not reinstall or
            // downgrade.
            return ArtifactInfo.COMPARE_BY_VERSION.compare(newVersion, oldVersion) <= 0;
        } catch (IllegalArgumentException exc) {
            log.warn(exc.getMessage());
            return true;  // Unparsable URIs are treated as up to date, so no update happens.
        }
    }

    private void uninstallFromRepository(Repository oldRepo) {
        URI uri = oldRepo.getURI();
        uninstallFromRepository(uri);
    }

    private void installFromRepository(URI repoUri, boolean toUpgrade) throws Exception {
        log.info("Installing features from repository {} ...", repoUri);
        installService.installFeature(repoUri, toUpgrade);
        log.info("Installed features from repository {}.", repoUri);
    }

    /**
     * Shared by rollback, old-repository removal and outdated-repository removal. It returns
     * normally whether or not the uninstall succeeded, so the callers' following log lines always
     * run.
     */
    private void uninstallFromRepository(URI uri) {
        try {
            installService.uninstallFeature(uri);
        } catch (Exception exc) {
            // Because this method forms part of a clean-up method,
            // we opt to catch the exception rather than propagating it.
            log.warn(MessageFormat.format(REPOSITORY_REMOVAL_FAILED, uri, exc.getMessage()));
        }
    }

    private void logReposToUpdate(Set<Repository> reposToUpdate) {
        log.info(URIS_OF_REPOS_TO_UPDATE);
        // Sorting by URI gives a stable order whatever the set's iteration order, with each URI
        // indented under the heading.
        reposToUpdate.stream().sorted(Comparator.comparing(Repository::getURI))
                .forEach(repo -> log.info(INDENT + repo.getURI()));
    }

    private void logOutdatedRepos(Set<Repository> outOfDateRepos) {
        log.info(URIS_OF_OUTDATED_REPOS);
        outOfDateRepos.stream().sorted(Comparator.comparing(Repository::getURI))
                .forEach(repo -> log.info(INDENT + repo.getURI()));
    }
}
