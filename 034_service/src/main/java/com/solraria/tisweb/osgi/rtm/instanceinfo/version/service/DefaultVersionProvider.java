/*
 * Reads the installed version of the Karaf feature named rtm-client through the FeaturesService,
 * and falls back to a fixed placeholder when the lookup fails.
 */
package com.solraria.tisweb.osgi.rtm.instanceinfo.version.service;

import org.apache.karaf.features.FeaturesService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultVersionProvider {

    private static final Logger log = LoggerFactory.getLogger(DefaultVersionProvider.class);

    private final FeaturesService featuresService;

    String getClientVersion() {
        try {
            return featuresService.getFeature("rtm-client").getVersion();
        } catch (Exception e) {
            log.error("Cannot get client version", e);
            return "unknown";
        }
    }

    public DefaultVersionProvider(FeaturesService featuresService) {
        this.featuresService = featuresService;
    }
}
