package com.solraria.tisweb.osgi.platform.instanceinfo.id.api;

import java.io.IOException;

/**
 * Implementations store the id so later reads of the instance configuration return it.
 */
public interface InstanceIDConfiguration
{
    /**
     * Sets the new instance id in the configuration file.
     *
     * @param instanceId instance id
     * @throws IOException
     */
    void setInstanceId(final String instanceId) throws IOException;
}
