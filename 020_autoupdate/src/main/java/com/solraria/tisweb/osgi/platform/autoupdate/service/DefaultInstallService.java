/*
 * Installs or uninstalls every feature of a Karaf feature repository identified by URI. Each
 * public method looks up the FeaturesService reference from the bundle context, delegates to a
 * private overload, and releases the reference in finally. Install adds the repository, then
 * installs each feature either with Upgrade or with NoAutoRefreshBundles. Uninstall tries each
 * feature and logs per-feature failures instead of throwing, then removes the repository.
 */
package com.solraria.tisweb.osgi.platform.autoupdate.service;

import java.net.URI;
import java.util.EnumSet;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.karaf.features.Feature;
import org.apache.karaf.features.FeaturesService;
import org.apache.karaf.features.Repository;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

@Slf4j
@RequiredArgsConstructor
public class DefaultInstallService implements InstallService {

    private static final String FEATURE_NEVER_INSTALLED = "Feature {} was never installed. Skiping uninstall.";

    /**
     * Used for plain installs and for every uninstall, so bundles are not refreshed automatically
     * by those calls.
     */
    private static final EnumSet<FeaturesService.Option> OPTIONS =
            EnumSet.of(FeaturesService.Option.NoAutoRefreshBundles);

    private static final String FEATURE_UNINSTALL_FAILED = "Error uninstalling feature %s.";

    @NonNull
    private final BundleContext bundleContext;

    @Override
    public void installFeature(URI uri, boolean toUpgrade) throws Exception {
        // Stays null if the lookup throws, so finally only ungets a reference that was actually
        // obtained.
        ServiceReference<FeaturesService> featuresServiceReference = null;
        try {
            featuresServiceReference = bundleContext.getServiceReference(FeaturesService.class);
            installFeature(bundleContext.getService(featuresServiceReference), uri, toUpgrade);
        } finally {
            if (featuresServiceReference != null)
                bundleContext.ungetService(featuresServiceReference);
        }
    }

    @Override
    public void uninstallFeature(URI uri) throws Exception {
        ServiceReference<FeaturesService> featuresServiceReference = null;
        try {
            featuresServiceReference = bundleContext.getServiceReference(FeaturesService.class);
            uninstallFeature(bundleContext.getService(featuresServiceReference), uri);
        } finally {
            if (featuresServiceReference != null)
                bundleContext.ungetService(featuresServiceReference);
        }
    }

    private void installFeature(FeaturesService featuresService, URI uri, boolean toUpgrade) throws Exception {
        // The repository is added before getRepository(uri) is asked for it on the next line.
        featuresService.addRepository(uri);

        Repository repository = featuresService.getRepository(uri);
        for (Feature feature : repository.getFeatures()) {
            if (toUpgrade) {
                // With toUpgrade, only Upgrade is passed, so the NoAutoRefreshBundles option is
                // not applied to these installs.
                featuresService.installFeature(feature, EnumSet.of(FeaturesService.Option.Upgrade));
            } else {
                featuresService.installFeature(feature, OPTIONS);
            }
        }
    }

    private void uninstallFeature(FeaturesService featuresService, URI uri) throws Exception {
        Repository repository = featuresService.getRepository(uri);
        for (Feature feature : repository.getFeatures()) {
            uninstallFeatureInfallibly(featuresService, feature);
        }
        // The repository is removed only after every feature has been attempted, since per-feature
        // failures are logged rather than thrown.
        featuresService.removeRepository(uri);
    }

    private void uninstallFeatureInfallibly(FeaturesService featuresService, Feature feature) {
        try {
            featuresService.uninstallFeature(feature.getName(), feature.getVersion(), OPTIONS);
        } catch (IllegalArgumentException exc) {
            // A message containing "is not installed" is treated as a feature that was never
            // installed and logged at info level. Every other IllegalArgumentException is logged
            // as an error.
            if (exc.getMessage().contains("is not installed"))
                log.info(FEATURE_NEVER_INSTALLED, feature.getId());
            else
                logFeatureUninstallFailed(feature, exc);
        } catch (Exception exc) {
            logFeatureUninstallFailed(feature, exc);
        }
    }

    private void logFeatureUninstallFailed(Feature feature, Exception exc) {
        // String.format fills the %s placeholder so the exception can be passed separately and its
        // stack trace logged.
        log.error(String.format(FEATURE_UNINSTALL_FAILED, feature.getId()), exc);
    }

}
