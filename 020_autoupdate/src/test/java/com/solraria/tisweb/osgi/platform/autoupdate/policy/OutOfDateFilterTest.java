/*
 * Tests the out-of-date repository filter and the filters update policy against one mocked
 * FeaturesService. The service lists three required repositories, versions 1.0.0, 2.0.0 and 3.0.0
 * of the same features artifact. It also reports which version of the features feature is
 * installed. The filter and RequiredRepositoryService both reach that mock through mocked
 * BundleContexts.
 */
package com.solraria.tisweb.osgi.platform.autoupdate.policy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.solraria.tisweb.osgi.platform.autoupdate.service.RequiredRepositoryService;

import java.net.URI;
import java.util.Set;

import org.apache.karaf.features.Feature;
import org.apache.karaf.features.FeaturesService;
import org.apache.karaf.features.Repository;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

class OutOfDateFilterTest {

    /**
     * Shared by every context() call, so stubs added by installed() are seen by both the filter
     * and the required-repository service.
     */
    private final FeaturesService features = mock(FeaturesService.class);
    private final Repository v1 = repository("1.0.0");
    private final Repository v2 = repository("2.0.0");
    private final Repository v3 = repository("3.0.0");
    /**
     * Field initializers run in order, so features is already a mock when requiredRepositories
     * stubs it.
     */
    private final RequiredRepositoryService required = requiredRepositories(v1, v2, v3);

    @Test
    void aRepositoryIsOutdatedOnlyWhenANewerVersionIsInstalled() throws Exception {
        installed("2.0.0");
        OutOfDateIncludingRepositoryFilter filter = new OutOfDateIncludingRepositoryFilter(context(), required);

        // Only the repository older than the installed 2.0.0 counts as outdated; the equal and the
        // newer one do not.
        assertTrue(filter.include(v1));
        assertFalse(filter.include(v2));
        assertFalse(filter.include(v3));
    }

    @Test
    void policyNeedsAtLeastOneFilterAndEveryFilterToAgree() throws Exception {
        installed("3.0.0");
        RepositoryFilter outOfDate = new OutOfDateIncludingRepositoryFilter(context(), required);
        RepositoryFilter notV1 = UriPrefixExcludingRepositoryFilter.of(v1.getURI().toString());

        // With no filters the policy reports nothing, even though v1 and v2 are older than the
        // installed 3.0.0.
        assertEquals(Set.of(), new FiltersUpdatePolicy(required, Set.of(), Set.of(), Set.of()).getOutdatedRepositories());
        // outOfDate keeps v1 and v2, and the prefix filter drops v1 by its URI, leaving v2.
        assertEquals(Set.of(v2), new FiltersUpdatePolicy(required, Set.of(), Set.of(), Set.of(outOfDate, notV1))
                .getOutdatedRepositories());
        assertFalse(new FiltersUpdatePolicy(required, Set.of(), Set.of(), Set.of()).shouldUninstallUponUpdate(v1));
    }

    private void installed(String version) throws Exception {
        Feature feature = mock(Feature.class);
        // Any other version gets Mockito's null from getFeature, which the filter sees as not
        // installed.
        when(features.getFeature("features", version)).thenReturn(feature);
        when(features.isInstalled(feature)).thenReturn(true);
    }

    @SuppressWarnings("unchecked")
    private BundleContext context() {
        BundleContext context = mock(BundleContext.class);
        ServiceReference<FeaturesService> reference = mock(ServiceReference.class);
        when(context.getServiceReference(FeaturesService.class)).thenReturn(reference);
        when(context.getService(reference)).thenReturn(features);
        return context;
    }

    private RequiredRepositoryService requiredRepositories(Repository... repositories) {
        try {
            // listRequiredRepositories declares a checked exception, which a field initializer
            // cannot throw, so it is wrapped.
            when(features.listRequiredRepositories()).thenReturn(repositories);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return new RequiredRepositoryService(context());
    }

    private static Repository repository(String version) {
        Repository repository = mock(Repository.class);
        // The version sits in the third path segment, the part ArtifactInfo reads as the version.
        when(repository.getURI()).thenReturn(URI.create("mvn:com.solraria.tisweb/features/" + version + "/xml/features"));
        return repository;
    }
}
