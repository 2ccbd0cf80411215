/*
 * Supplies instance information as a read-only map holding an instance id and an app name, both
 * read through configuration services. When the stored id is the empty string, a random UUID is
 * generated and written through the InstanceIDConfiguration instead, and that call returns an
 * empty map. The three collaborators are fixed at construction, and no other state is kept between
 * calls.
 */
package com.solraria.tisweb.osgi.platform.instanceinfo.id.service;

import com.solraria.tisweb.osgi.platform.instanceinfo.InstanceInformationProvider;
import com.solraria.tisweb.osgi.platform.instanceinfo.id.api.InstanceIDConfiguration;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppNameAndInstanceIDInfoProvider implements InstanceInformationProvider
{
    private static final Logger log = LoggerFactory.getLogger(AppNameAndInstanceIDInfoProvider.class);

    /**
     * These are the map keys under which the id and the app name are returned.
     */
    private static final String INSTANCE_ID = "instanceId";
    private static final String APP_NAME = "appName";

    private final InstanceIDConfiguration instanceIdConfig;
    private final AppNameConfigurationService appNameConfigService;
    private final InstanceIdConfigurationService instanceIdConfigService;

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, String> getInstanceInformation()
    {
        return getAppNameAndInstanceID();
    }

    /**
     * Retrieves the app name and instance id.
     *
     * @return app name and instance id
     */
    private Map<String, String> getAppNameAndInstanceID()
    {
        String instanceId;
        Map<String, String> appNameAndInstanceID = new HashMap<>();

        instanceId = instanceIdConfigService.getInstanceId();
        // StringUtils.equals is null-safe, so only an empty string takes this branch; a null id
        // goes to the else branch and is stored as a null value.
        if (StringUtils.equals(instanceId, ""))
        {
            // create new instance id
            String newInstanceId = UUID.randomUUID().toString();
            try
            {
                instanceIdConfig.setInstanceId(newInstanceId);
            }
            catch (IOException e)
            {
                // A failed write is only logged and never rethrown, so the method still returns
                // normally with an empty map.
                log.error(e.getLocalizedMessage(), e);
            }
        }
        else
        {
            // The id is read a second time here rather than reusing instanceId.
            appNameAndInstanceID.put(INSTANCE_ID, instanceIdConfigService.getInstanceId());
            appNameAndInstanceID.put(APP_NAME, appNameConfigService.getAppName());
        }

        // The caller gets a read-only view, so any put on it throws UnsupportedOperationException.
        return Collections.unmodifiableMap(appNameAndInstanceID);
    }

    /**
     * Creates a new AppNameAndInstanceIDInfoProvider.
     *
     * @param instanceIdConfig       instance id configuration
     * @param appNameConfigService   app name configuration service
     * @param instanceIdConfigService instance id configuration service
     */
    public AppNameAndInstanceIDInfoProvider(final InstanceIDConfiguration instanceIdConfig,
                                            final AppNameConfigurationService appNameConfigService,
                                            final InstanceIdConfigurationService instanceIdConfigService)
    {
        this.instanceIdConfig = instanceIdConfig;
        this.appNameConfigService = appNameConfigService;
        this.instanceIdConfigService = instanceIdConfigService;
    }
}
