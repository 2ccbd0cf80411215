/*
 * Flags a repository as outdated when a different version of the same artifact is among the
 * required repositories and is installed in Karaf. include parses the repository URI and scans
 * every required repository for such versions. It keeps only those the FeaturesService reports as
 * installed and compares the highest against the given version. If no installed candidate exists,
 * it logs a warning and returns false.
 */
package com.solraria.tisweb.osgi.platform.autoupdate.policy;

import com.solraria.tisweb.osgi.platform.autoupdate.maven.ArtifactInfo;
import com.solraria.tisweb.osgi.platform.autoupdate.service.RequiredRepositoryService;

import java.net.URI;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.karaf.features.Feature;
import org.apache.karaf.features.FeaturesService;
import org.apache.karaf.features.Repository;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * A {@link RepositoryFilter} implementation that includes a required repository in the returned collection if
 * its version is older than another version of the same repository.
 */
@RequiredArgsConstructor
@Slf4j
public class OutOfDateIncludingRepositoryFilter implements RepositoryFilter {

    @NonNull
    private final BundleContext bundleContext;
    @NonNull
    private final RequiredRepositoryService requiredRepositoryService;

    @Override
    public boolean include(Repository repo) {
        ArtifactInfo artifactInfo = ArtifactInfo.parseUri(repo.getURI());
        return isOutOfDate(artifactInfo);
    }

    private boolean isOutOfDate(ArtifactInfo artifactInfo) {
        // If the highest candidate compares above the parsed version, the repository is outdated;
        // a repository that is itself the highest yields false.
        return getNewestVersion(artifactInfo)
                .map(newest -> isOlderThan(artifactInfo, newest))
                .orElseGet(noVersionFound(artifactInfo.getUri()));
    }

    private boolean isOlderThan(ArtifactInfo artifactInfo, ArtifactInfo newest) {
        return ArtifactInfo.COMPARE_BY_VERSION.compare(artifactInfo, newest) < 0;
    }

    /**
     * The supplier is lazy, so the warning is logged only when no candidate was found.
     */
    private Supplier<Boolean> noVersionFound(URI uri) {
        return () -> {
            log.warn("No version of feature repository with URI {} found among the required repositories.", uri);
            return false;
        };
    }

    private Optional<ArtifactInfo> getNewestVersion(ArtifactInfo artifact) {
        return requiredRepositoryArtifactInfos().stream()
                .filter(artifact::isDifferentVersionOf)
                .filter(this::isInstalled)
                .max(ArtifactInfo.COMPARE_BY_VERSION);
    }

    /**
     * Looks up the FeaturesService for each candidate and releases the reference in finally. Any
     * lookup or query failure counts as not installed, so that candidate is skipped rather than
     * aborting the scan.
     */
    private boolean isInstalled(ArtifactInfo artifact) {
        ServiceReference<FeaturesService> featuresServiceReference = null;
        try {
            featuresServiceReference = bundleContext.getServiceReference(FeaturesService.class);
            return isInstalled(artifact, bundleContext.getService(featuresServiceReference));
        } catch (Exception exc) { // NOSONAR
            log.warn("Failed to list the required feature repos: {}.", exc.getMessage());
            return false;
        } finally {
            if (featuresServiceReference != null) {
                bundleContext.ungetService(featuresServiceReference);
            }
        }
    }

    private Set<ArtifactInfo> requiredRepositoryArtifactInfos() {
        return requiredRepositoryService.listRequiredRepositories().stream()
                .map(Repository::getURI)
                .map(ArtifactInfo::parseUri)
                .collect(Collectors.toSet());
    }

    /**
     * A feature is matched by artifact id and version; a missing feature counts as not installed.
     */
    private boolean isInstalled(ArtifactInfo artifact, FeaturesService service) throws Exception {
        Feature feature = service.getFeature(artifact.getArtifactId(), artifact.getVersion());
        return feature != null && service.isInstalled(feature);
    }

}
