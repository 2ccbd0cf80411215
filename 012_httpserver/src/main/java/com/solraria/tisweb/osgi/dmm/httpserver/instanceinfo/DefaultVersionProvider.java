/*
 * Every getter resolves a feature name through getFeatureVersion, which turns a missing feature or
 * any lookup exception into "unknown", so callers never see an exception from the lookup.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.instanceinfo;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.karaf.features.Feature;
import org.apache.karaf.features.FeaturesService;

/**
 * Versions of the installed Karaf features: the client ("dmm-client"), the auto-update platform
 * ("security-platform") and Karaf itself ("framework"). A feature that cannot be found gives
 * "unknown".
 */
@Slf4j
@RequiredArgsConstructor
public class DefaultVersionProvider implements VersionProvider {

    /**
     * Package-private so that code in the same package can use the same names.
     */
    static final String CLIENT_FEATURE = "dmm-client";
    static final String AUTO_UPDATE_FEATURE = "security-platform";
    static final String KARAF_FEATURE = "framework";
    private static final String UNKNOWN = "unknown";

    private final FeaturesService featuresService;

    @Override
    public String getClientVersion() {
        return getFeatureVersion(CLIENT_FEATURE);
    }

    @Override
    public String getAutoUpdateVersion() {
        return getFeatureVersion(AUTO_UPDATE_FEATURE);
    }

    /**
     * e.g. "dmm-client/2.0.0,security-platform/2.0.0".
     */
    @Override
    public String getFeaturesVersion() {
        // Each part is looked up separately, so one missing feature gives, e.g.,
        // "dmm-client/unknown,security-platform/2.0.0".
        return CLIENT_FEATURE + "/" + getClientVersion() + "," + AUTO_UPDATE_FEATURE + "/" + getAutoUpdateVersion();
    }

    @Override
    public String getKarafVersion() {
        return getFeatureVersion(KARAF_FEATURE);
    }

    private String getFeatureVersion(String name) {
        try {
            Feature feature = featuresService.getFeature(name);
            // A feature that is not installed comes back as null and gives "unknown".
            return feature == null ? UNKNOWN : feature.getVersion();
        } catch (Exception e) {
            log.error("Cannot get the version of feature {}", name, e);
            return UNKNOWN;
        }
    }
}
