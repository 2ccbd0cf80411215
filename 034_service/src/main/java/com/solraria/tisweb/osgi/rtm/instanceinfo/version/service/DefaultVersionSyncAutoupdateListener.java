/*
 * Copies the rtm-client version into the version property of one ConfigurationAdmin configuration.
 * This happens once when init is called and again each time an autoupdate run ends. Both paths go
 * through syncVersion, which asks DefaultVersionProvider for the version and passes it to
 * setVersion. Update start is ignored.
 */
package com.solraria.tisweb.osgi.rtm.instanceinfo.version.service;

import com.solraria.tisweb.osgi.platform.autoupdate.api.AutoupdateListener;

import java.io.IOException;
import java.util.Dictionary;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets rtm-client version to instance metadata.
 * Happens on init and after periodic update job.
 */
public class DefaultVersionSyncAutoupdateListener implements AutoupdateListener {

    private static final Logger log = LoggerFactory.getLogger(DefaultVersionSyncAutoupdateListener.class);

    private static final String APP_NAME_PID = "com.solraria.tisweb.osgi.identity.app.name";
    private static final String VERSION_ID = "version";

    private final DefaultVersionProvider versionProvider;
    private final ConfigurationAdmin configurationAdmin;

    public void init() {
        log.info("Updating instance info version");
        syncVersion();
    }

    @Override
    public void onUpdateStart() {
        // do nothing
    }

    @Override
    public void onUpdateEnd() {
        log.info("Updating instance info version after periodic update job");
        syncVersion();
    }

    private void syncVersion() {
        setVersion(versionProvider.getClientVersion());
    }

    private void setVersion(String version) {
        try {
            // getConfiguration creates the configuration if none exists yet, and a new one has
            // null properties, so the check below stops instead of writing a dictionary that holds
            // only the version.
            Configuration configuration = configurationAdmin.getConfiguration(APP_NAME_PID);
            Dictionary<String, Object> properties = configuration.getProperties();
            if (properties == null) {
                log.warn("Properties object is null. Aborting updating configuration file {}.", APP_NAME_PID);
                return;
            }
            // This overwrites any earlier version value and keeps the other keys, and update then
            // stores the whole dictionary back under the same PID.
            properties.put(VERSION_ID, version);
            configuration.update(properties);
        } catch (IOException e) {
            log.error(e.getLocalizedMessage(), e);
        }
    }

    public DefaultVersionSyncAutoupdateListener(DefaultVersionProvider versionProvider,
                                                ConfigurationAdmin configurationAdmin) {
        this.versionProvider = versionProvider;
        this.configurationAdmin = configurationAdmin;
    }
}
