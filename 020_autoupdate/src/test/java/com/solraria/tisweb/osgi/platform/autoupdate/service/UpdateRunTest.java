/*
 * Drives one scheduled update run end to end. setUp wires the permission service,
 * required-repository service, filter policy, listener tracker, update and install services and
 * the UpdateJob over a mocked FeaturesService. Each test then calls job.execute(null) and checks
 * which repository and feature calls reached the mock. Listener callbacks, and in the first test
 * the install stub, append to the shared calls list, so its order records the start and end
 * notifications around the install. The resolver lambda maps only OLD to NEW, so exactly one
 * repository has a newer version.
 */
package com.solraria.tisweb.osgi.platform.autoupdate.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.solraria.tisweb.osgi.platform.autoupdate.api.AutoupdateListener;
import com.solraria.tisweb.osgi.platform.autoupdate.config.Config;
import com.solraria.tisweb.osgi.platform.autoupdate.policy.FiltersUpdatePolicy;
import com.solraria.tisweb.osgi.platform.autoupdate.policy.OutOfDateIncludingRepositoryFilter;
import com.solraria.tisweb.osgi.platform.autoupdate.policy.RepositoryFilter;
import com.solraria.tisweb.osgi.platform.autoupdate.policy.UriPrefixExcludingRepositoryFilter;
import com.solraria.tisweb.osgi.platform.autoupdate.scheduler.UpdateJob;
import com.solraria.tisweb.osgi.platform.autoupdate.service.permission.FileLockUpdatePermissionService;

import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.karaf.features.Feature;
import org.apache.karaf.features.FeaturesService;
import org.apache.karaf.features.Repository;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * One scheduled update run through the classes as Blueprint wires them; Karaf's FeaturesService is a mock
 * and the newest-version lookup (Karaf's mvn: resolver) is replaced by a fixed answer.
 */
class UpdateRunTest {

    /**
     * OLD and NEW hold a feature with the same name at two versions, so the run must swap one for
     * the other. KARAF has the mvn:org.apache. prefix that the notKaraf filter excludes.
     */
    private static final URI OLD = URI.create("mvn:com.solraria.tisweb/dmm-client/2.0.0/xml/features");
    private static final URI NEW = URI.create("mvn:com.solraria.tisweb/dmm-client/2.1.0/xml/features");
    private static final URI KARAF = URI.create("mvn:org.apache.karaf.features/standard/4.4.6/xml/features");

    /**
     * A fresh directory per test holds the lock file, so the two tests never share a lock.
     */
    @TempDir
    Path dir;

    private final FeaturesService features = mock(FeaturesService.class);
    private final Feature oldFeature = feature("2.0.0");
    private final Feature newFeature = feature("2.1.0");
    /**
     * Shared, ordered record that both tests compare against an exact expected list.
     */
    private final List<String> calls = new ArrayList<>();
    private FileLockUpdatePermissionService permissionService;
    private UpdateJob job;

    @BeforeEach
    @SuppressWarnings("unchecked")
    void setUp() throws Exception {
        BundleContext context = mock(BundleContext.class);
        ServiceReference<FeaturesService> reference = mock(ServiceReference.class);
        when(context.getServiceReference(FeaturesService.class)).thenReturn(reference);
        when(context.getService(reference)).thenReturn(features);
        Repository oldRepo = repository(OLD, oldFeature);
        Repository newRepo = repository(NEW, newFeature);
        Repository karafRepo = repository(KARAF);
        // Only OLD and KARAF are listed as required. NEW is reachable through getRepository but
        // not installed, so the run has to add it.
        when(features.listRequiredRepositories()).thenReturn(new Repository[] {oldRepo, karafRepo});
        when(features.getRepository(OLD)).thenReturn(oldRepo);
        when(features.getRepository(NEW)).thenReturn(newRepo);

        Config config = new Config(0, 0, true, "0/1 * * * * ?", dir.resolve("autoupdate.lock").toString());
        permissionService = new FileLockUpdatePermissionService(config, FakeScheduler.create(), FakeScheduler.bundle());
        RequiredRepositoryService required = new RequiredRepositoryService(context);
        // One filter instance is put into all three filter sets, so KARAF is excluded at every
        // stage. The last set also gets an OutOfDateIncludingRepositoryFilter built on the same
        // context and required service.
        RepositoryFilter notKaraf = UriPrefixExcludingRepositoryFilter.of("mvn:org.apache.");
        FiltersUpdatePolicy policy = new FiltersUpdatePolicy(required, Set.of(notKaraf), Set.of(notKaraf),
                Set.of(notKaraf, new OutOfDateIncludingRepositoryFilter(context, required)));
        AutoupdateListenerTracker tracker = new AutoupdateListenerTracker();
        // Order values mix Integer and Long, so the tracker must accept both number types. The
        // expected calls are early start, late start, late end, early end. That is, start runs
        // ascending by startOrder (early 1, late 2) and end ascending by endOrder (late 1, early
        // 2).
        tracker.addListener(listener("late"), Map.of("startOrder", 2, "endOrder", 1L));
        tracker.addListener(listener("early"), Map.of("startOrder", 1L, "endOrder", 2));
        // The resolver answers NEW for OLD and a repository's own URI for any other, so no other
        // repository looks outdated.
        DefaultUpdateService updateService = new DefaultUpdateService(permissionService,
                repo -> repo.getURI().equals(OLD) ? NEW : repo.getURI(), policy, new DefaultInstallService(context), tracker);
        job = new UpdateJob(FakeScheduler.bundle(), config, updateService);
    }

    @Test
    void installsTheNewerRepositoryAsUpgradeAndRemovesTheOldOne() throws Exception {
        // The stub records isUpdateInProgress at install time, proving that the permission is held
        // while installing.
        doAnswer(inv -> calls.add("install, in progress " + permissionService.isUpdateInProgress()))
                .when(features).installFeature(eq(newFeature), any(EnumSet.class));

        job.execute(null);

        // Expected sequence: add NEW, install its feature with Upgrade, uninstall the old version
        // without auto refresh, then remove OLD.
        verify(features).addRepository(NEW);
        verify(features).installFeature(newFeature, EnumSet.of(FeaturesService.Option.Upgrade));
        verify(features).uninstallFeature("dmm-client", "2.0.0", EnumSet.of(FeaturesService.Option.NoAutoRefreshBundles));
        verify(features).removeRepository(OLD);
        // KARAF is never touched because the prefix filter drops it.
        verify(features, never()).addRepository(KARAF);
        assertEquals(List.of("early start", "late start", "install, in progress true", "late end", "early end"), calls);
        // The permission must be released once the run ends.
        assertFalse(permissionService.isUpdateInProgress());
    }

    @Test
    void failedInstallRemovesTheNewRepositoryAndKeepsTheOld() throws Exception {
        // The install throws. execute must still return normally, and the end listeners must still
        // fire.
        doThrow(new IllegalStateException("broken feature")).when(features).installFeature(eq(newFeature), any(EnumSet.class));

        job.execute(null);

        // Rollback: the new version is uninstalled and NEW removed, while OLD stays. calls holds
        // no install entry because doThrow records nothing.
        verify(features).uninstallFeature("dmm-client", "2.1.0", EnumSet.of(FeaturesService.Option.NoAutoRefreshBundles));
        verify(features).removeRepository(NEW);
        verify(features, never()).removeRepository(OLD);
        assertEquals(List.of("early start", "late start", "late end", "early end"), calls);
    }

    /**
     * Each listener appends its name plus start or end to calls.
     */
    private AutoupdateListener listener(String name) {
        return new AutoupdateListener() {
            @Override
            public void onUpdateStart() {
                calls.add(name + " start");
            }

            @Override
            public void onUpdateEnd() {
                calls.add(name + " end");
            }
        };
    }

    /**
     * Both mocks share the feature name and differ only in version, which is what the uninstall
     * checks tell apart.
     */
    private static Feature feature(String version) {
        Feature feature = mock(Feature.class);
        when(feature.getName()).thenReturn("dmm-client");
        when(feature.getVersion()).thenReturn(version);
        return feature;
    }

    /**
     * Varargs lets KARAF be built with an empty feature array.
     */
    private static Repository repository(URI uri, Feature... features) throws Exception {
        Repository repository = mock(Repository.class);
        when(repository.getURI()).thenReturn(uri);
        when(repository.getFeatures()).thenReturn(features);
        return repository;
    }
}
