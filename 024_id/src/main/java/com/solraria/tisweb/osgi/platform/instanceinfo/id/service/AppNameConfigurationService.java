package com.solraria.tisweb.osgi.platform.instanceinfo.id.service;

/**
 * Holds the application name of configuration PID {@code com.solraria.tisweb.osgi.identity.app.name}, key
 * {@code appName}; the container sets it from the configuration and again on each change.
 */
public class AppNameConfigurationService
{
    /**
     * Empty until the container pushes the configuration.
     */
    private String appName = "";

    public String getAppName()
    {
        return appName;
    }

    /**
     * Stores the value as given; there is no check for null or empty.
     */
    public void setAppName(final String appName)
    {
        this.appName = appName;
    }
}
