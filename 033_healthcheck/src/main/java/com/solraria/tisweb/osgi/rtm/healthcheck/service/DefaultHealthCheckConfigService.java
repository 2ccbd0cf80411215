/*
 * Holds the endpoint URLs and schedule expressions the health-check code needs, as plain mutable
 * strings. Values arrive either through the setters after the no-argument constructor or all at
 * once through the ten-argument constructor; any value never set stays null and its getter returns
 * null. The shown readers are DefaultClientService, for the register, check and expired URLs;
 * SyncUserDetailsScheduler, for the sync schedule; and DefaultUserDetailsUpdateService, for the
 * two user-details URLs.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.service;

import com.solraria.tisweb.osgi.rtm.healthcheck.api.HealthCheckConfigService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultHealthCheckConfigService implements HealthCheckConfigService {

    private static final Logger log = LoggerFactory.getLogger(DefaultHealthCheckConfigService.class);

    private String healthCheckUrl;
    /**
     * This is the target of the registration POST, whose body is the client data.
     */
    private String registerClientUrl;
    /**
     * This is a template in which DefaultClientService replaces {accountIds} with a comma-joined
     * id list and {hostName} with the host name before each GET.
     */
    private String checkServiceUrl;
    /**
     * This is the target of the PUT that marks services expired, sent with basic authorization.
     */
    private String expiredServiceUrl;
    private String updateServicesEndpointUrl;
    private String serviceUpdateTimeSchedule;
    private String clientRegistrationTimeSchedule;
    /**
     * SyncUserDetailsScheduler passes this value to the Karaf scheduler's EXPR, so it must be in
     * that scheduler's expression format.
     */
    private String syncUserDetailsSchedule;
    /**
     * This GET must return user details that include an account id, or the user-details update
     * stops.
     */
    private String userDetailsUrl;
    /**
     * This second GET supplies the sub-accounts, and it is only requested after the first one
     * succeeds.
     */
    private String additionalUserDetailsUrl;

    @Override
    public String getHealthCheckUrl() {
        return healthCheckUrl;
    }

    @Override
    public String getRegisterClientUrl() {
        return registerClientUrl;
    }

    @Override
    public String getCheckServiceUrl() {
        return checkServiceUrl;
    }

    @Override
    public String getExpiredServiceUrl() {
        return expiredServiceUrl;
    }

    @Override
    public String getUpdateServicesEndpointUrl() {
        return updateServicesEndpointUrl;
    }

    @Override
    public String getServiceUpdateTimeSchedule() {
        return serviceUpdateTimeSchedule;
    }

    public String getClientRegistrationTimeSchedule() {
        return clientRegistrationTimeSchedule;
    }

    @Override
    public String getSyncUserDetailsSchedule() {
        return syncUserDetailsSchedule;
    }

    @Override
    public String getUserDetailsUrl() { return userDetailsUrl; }

    /**
     * DefaultUserDetailsUpdateService holds this concrete class and calls this getter on it.
     */
    public String getAdditionalUserDetailsUrl() { return additionalUserDetailsUrl; }

    public void setHealthCheckUrl(String healthCheckUrl) {
        this.healthCheckUrl = healthCheckUrl;
    }

    public void setRegisterClientUrl(String registerClientUrl) {
        this.registerClientUrl = registerClientUrl;
    }

    public void setCheckServiceUrl(String checkServiceUrl) {
        this.checkServiceUrl = checkServiceUrl;
    }

    public void setExpiredServiceUrl(String expiredServiceUrl) {
        this.expiredServiceUrl = expiredServiceUrl;
    }

    public void setUpdateServicesEndpointUrl(String updateServicesEndpointUrl) {
        this.updateServicesEndpointUrl = updateServicesEndpointUrl;
    }

    public void setServiceUpdateTimeSchedule(String serviceUpdateTimeSchedule) {
        this.serviceUpdateTimeSchedule = serviceUpdateTimeSchedule;
    }

    public void setClientRegistrationTimeSchedule(String clientRegistrationTimeSchedule) {
        this.clientRegistrationTimeSchedule = clientRegistrationTimeSchedule;
    }

    public void setSyncUserDetailsSchedule(String syncUserDetailsSchedule) {
        this.syncUserDetailsSchedule = syncUserDetailsSchedule;
    }

    public void setUserDetailsUrl(String userDetailsUrl) { this.userDetailsUrl = userDetailsUrl; }

    public void setAdditionalUserDetailsUrl(String additionalUserDetailsUrl) {
        this.additionalUserDetailsUrl = additionalUserDetailsUrl;
    }

    /**
     * All fields stay null until the setters are called.
     */
    public DefaultHealthCheckConfigService() {
    }

    /**
     * All ten parameters are Strings in field order, so swapped arguments still compile; keep call
     * sites in this order.
     */
    public DefaultHealthCheckConfigService(String healthCheckUrl, String registerClientUrl, String checkServiceUrl, String expiredServiceUrl, String updateServicesEndpointUrl, String serviceUpdateTimeSchedule, String clientRegistrationTimeSchedule, String syncUserDetailsSchedule, String userDetailsUrl, String additionalUserDetailsUrl) {
        this.healthCheckUrl = healthCheckUrl;
        this.registerClientUrl = registerClientUrl;
        this.checkServiceUrl = checkServiceUrl;
        this.expiredServiceUrl = expiredServiceUrl;
        this.updateServicesEndpointUrl = updateServicesEndpointUrl;
        this.serviceUpdateTimeSchedule = serviceUpdateTimeSchedule;
        this.clientRegistrationTimeSchedule = clientRegistrationTimeSchedule;
        this.syncUserDetailsSchedule = syncUserDetailsSchedule;
        this.userDetailsUrl = userDetailsUrl;
        this.additionalUserDetailsUrl = additionalUserDetailsUrl;
    }
}
