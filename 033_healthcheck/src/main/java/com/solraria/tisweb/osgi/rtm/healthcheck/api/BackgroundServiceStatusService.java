package com.solraria.tisweb.osgi.rtm.healthcheck.api;

/**
 * Provides methods to check current background services status including:
 * check if the services are all registered
 * */
public interface BackgroundServiceStatusService {

    /**
     * Checks if all background services are registered.
     * */
    boolean areServicesRegistered();

    /**
     * Checks if the background services are all online.
     * */
    boolean areServicesOnline();
}
