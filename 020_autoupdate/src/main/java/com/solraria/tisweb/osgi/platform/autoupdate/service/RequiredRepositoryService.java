/*
 * Reads the feature repositories that Karaf's FeaturesService reports as required, fetching the
 * service through the OSGi registry. It returns them as an unmodifiable set, or an empty set when
 * any step throws.
 */
package com.solraria.tisweb.osgi.platform.autoupdate.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.karaf.features.FeaturesService;
import org.apache.karaf.features.Repository;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

@Slf4j
@SuppressWarnings("squid:S1610") // Don't suggest making this class an interface.
@RequiredArgsConstructor
public class RequiredRepositoryService {
    @NonNull
    private final BundleContext bundleContext;

    public Set<Repository> listRequiredRepositories() {
        ServiceReference<FeaturesService> featuresServiceReference = null;
        try {
            featuresServiceReference = bundleContext.getServiceReference(FeaturesService.class);
            return requiredRepos(bundleContext.getService(featuresServiceReference));
        } catch (Exception exc) {
            log.warn("Failed to list the required feature repos: {}.", exc.getMessage());
            return Collections.emptySet();
        } finally {
            // Ungets only a reference that was actually obtained; if getServiceReference threw or
            // returned null, there is nothing to release.
            if (featuresServiceReference != null) {
                bundleContext.ungetService(featuresServiceReference);
            }
        }
    }

    private static Set<Repository> requiredRepos(FeaturesService featuresService) throws Exception {
        Repository[] repos = featuresService.listRequiredRepositories();
        // Copying into a HashSet drops duplicate entries, and the unmodifiable wrapper keeps
        // callers from changing the result.
        Set<Repository> repoSet = new HashSet<>(Arrays.asList(repos));
        return Collections.unmodifiableSet(repoSet);
    }
}
