/*
 * Exposes the startup delay, update period and enabled flag as values.
 */
package com.solraria.tisweb.osgi.platform.autoupdate.config;

public interface UpdateConfig {

    int getStartupDelayInSeconds();

    int getUpdatePeriodInMinutes();

    boolean isEnabled();
}
