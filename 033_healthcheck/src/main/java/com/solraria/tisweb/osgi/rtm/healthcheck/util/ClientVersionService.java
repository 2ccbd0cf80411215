/*
 * Reports the installed version of the "rtm-client" Karaf feature, falling back to "unknown" on
 * any exception.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.util;

import org.apache.karaf.features.FeaturesService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientVersionService {

    private static final Logger log = LoggerFactory.getLogger(ClientVersionService.class);

    private static final String RTM_CLIENT_FEATURE_NAME = "rtm-client";
    private static final String DEFAULT_VERSION = "unknown";

    private final FeaturesService featuresService;


    public String getClientVersion() {
        try {
            // A null from getFeature throws NullPointerException at getVersion and is caught, so
            // callers always receive a string.
            return featuresService.getFeature(RTM_CLIENT_FEATURE_NAME).getVersion();
        } catch (Exception e) {
            log.error("Cannot get client version", e);
            return DEFAULT_VERSION;
        }
    }

    public ClientVersionService(FeaturesService featuresService) {
        this.featuresService = featuresService;
    }
}
