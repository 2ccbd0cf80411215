/*
 * Supplies the health-check endpoint URLs and schedule expressions as plain strings; the service
 * update handler reads its PUT endpoint from here.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.api;

public interface HealthCheckConfigService {

    String getHealthCheckUrl();

    String getRegisterClientUrl();

    String getUpdateServicesEndpointUrl();

    String getServiceUpdateTimeSchedule();

    String getSyncUserDetailsSchedule();

    String getUserDetailsUrl();

    String getCheckServiceUrl();

    String getExpiredServiceUrl();
}
