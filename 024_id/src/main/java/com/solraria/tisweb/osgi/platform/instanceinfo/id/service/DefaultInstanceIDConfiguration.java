/*
 * Writes an instance id into the OSGi configuration with a fixed PID through ConfigurationAdmin,
 * while keeping any other properties already stored under that PID.
 */
package com.solraria.tisweb.osgi.platform.instanceinfo.id.service;

import com.solraria.tisweb.osgi.platform.instanceinfo.id.api.InstanceIDConfiguration;

import java.io.IOException;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultInstanceIDConfiguration implements InstanceIDConfiguration
{
    private static final Logger log = LoggerFactory.getLogger(DefaultInstanceIDConfiguration.class);

    private static final String INSTANCE_ID_PID = "com.solraria.tisweb.osgi.identity.instance.id";
    private static final String INSTANCE_ID = "instanceId";

    private final ConfigurationAdmin configurationAdmin;

    /**
     * {@inheritDoc}
     */
    @Override
    public void setInstanceId(final String instanceId) throws IOException
    {
        // getConfiguration creates the configuration if none exists yet, and such a new
        // configuration has null properties until its first update.
        Configuration configuration = configurationAdmin.getConfiguration(INSTANCE_ID_PID);
        Dictionary<String, Object> existingProperties = configuration.getProperties();
        Hashtable<String, Object> newProperties = new Hashtable<>();
        // With no stored properties the id is written into a new dictionary on its own.
        if (existingProperties == null)
        {
            log.debug("Properties object is null. Creating new properties for configuration file {}.", INSTANCE_ID_PID);
        }
        else
        {
            // Every existing key is copied because update replaces the whole property set, so
            // skipping this step would drop the other settings.
            Collections.list(existingProperties.keys()).forEach(k -> newProperties.put(k, existingProperties.get(k)));
        }
        // The id is put last so it overwrites any earlier id; Hashtable rejects null values, so a
        // null instanceId throws NullPointerException here and nothing is saved.
        newProperties.put(INSTANCE_ID, instanceId);
        // An IOException from storing the configuration propagates to the caller.
        configuration.update(newProperties);
    }

    /**
     * Creates a new DefaultInstanceIDConfiguration.
     *
     * @param configurationAdmin configuration admin
     */
    public DefaultInstanceIDConfiguration(final ConfigurationAdmin configurationAdmin)
    {
        this.configurationAdmin = configurationAdmin;
    }
}
