package com.solraria.tisweb.osgi.platform.instanceinfo.id.service;

/**
 * Holds the instance id of configuration PID {@code com.solraria.tisweb.osgi.identity.instance.id}, key
 * {@code instanceId}; the container sets it from the configuration and again on each change. An unset id is
 * the empty string.
 */
public class InstanceIdConfigurationService
{
    /**
     * The empty string marks an id that is not set yet.
     */
    private String instanceId = "";

    public String getInstanceId()
    {
        return instanceId;
    }

    /**
     * Stores the value as given, so any string is kept, even one that is not a UUID.
     */
    public void setInstanceId(final String instanceId)
    {
        this.instanceId = instanceId;
    }
}
