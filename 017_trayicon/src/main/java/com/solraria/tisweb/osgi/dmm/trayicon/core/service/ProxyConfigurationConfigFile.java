/*
 * Holds the client's proxy settings as editable string fields and moves them to and from a
 * separate proxy properties service. `loadData` reloads that service and copies each proxy key
 * into its field. `saveData` writes every field back under the same keys and then persists the
 * set. Keys come from the `ConfigPropertyPattern` enum, so load and save use the same names.
 * Lombok getters and setters let a form read and change the fields between the two calls.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.core.service;

import com.solraria.tisweb.osgi.dmm.trayicon.api.enums.ConfigPropertyPattern;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.ConfigData;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.TrayIconPropertiesManagerService;

import java.nio.file.Path;
import java.nio.file.Paths;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * Class for managing DMM Client proxy settings.
 */
@Slf4j
@Getter
@Setter
public class ProxyConfigurationConfigFile implements ConfigData {
    private static final String PROXY_KEY_PROPERTY = "proxySettingsPath";
    private static final String DMM_CLIENT_PATH = System.getProperty("dmm.client.path");
    private static final String FILE_DOWNLOAD_CFG_PATH_PROPERTY = "fileDownloadCfgPath";

    private final TrayIconPropertiesManagerService properties = DefaultTrayIconPropertiesManagerService.getInstance();
    private final DefaultProxyConfigurationPropertiesService proxyProperties = new DefaultProxyConfigurationPropertiesService();
    /**
     * Resolved when the object is built, from the `dmm.client.path` system property and the tray
     * icon `proxySettingsPath` value; it relies on `properties` being declared above it, since
     * field initialisers run in order.
     */
    private final Path proxySettingsPath = Paths.get(DMM_CLIENT_PATH, properties.getProperty(PROXY_KEY_PROPERTY));

    private String proxyType;
    private String proxyHost;
    private String proxyPort;
    private String proxyUser;
    private String proxyPassword;
    private String proxyConfigUrl;

    @Override
    public void loadData() throws Exception {
        // Reloading first means each field reflects the current file content and not an older
        // in-memory copy.
        proxyProperties.reloadProperties();

        proxyType = proxyProperties.getProperty(ConfigPropertyPattern.PROXY_TYPE.getPattern());
        proxyHost = proxyProperties.getProperty(ConfigPropertyPattern.PROXY_HOST.getPattern());
        proxyPort = proxyProperties.getProperty(ConfigPropertyPattern.PROXY_PORT.getPattern());
        proxyUser = proxyProperties.getProperty(ConfigPropertyPattern.PROXY_USER.getPattern());
        proxyPassword = proxyProperties.getProperty(ConfigPropertyPattern.PROXY_PASSWORD.getPattern());
        proxyConfigUrl = proxyProperties.getProperty(ConfigPropertyPattern.PROXY_CONFIG_URL.getPattern());
    }

    @Override
    public void saveData() throws Exception {
        // All six fields are written, including any that are still null from a load that found no
        // value.
        proxyProperties.setProperty(ConfigPropertyPattern.PROXY_TYPE.getPattern(), proxyType);
        proxyProperties.setProperty(ConfigPropertyPattern.PROXY_HOST.getPattern(), proxyHost);
        proxyProperties.setProperty(ConfigPropertyPattern.PROXY_PORT.getPattern(), proxyPort);
        proxyProperties.setProperty(ConfigPropertyPattern.PROXY_USER.getPattern(), proxyUser);
        proxyProperties.setProperty(ConfigPropertyPattern.PROXY_PASSWORD.getPattern(), proxyPassword);
        proxyProperties.setProperty(ConfigPropertyPattern.PROXY_CONFIG_URL.getPattern(), proxyConfigUrl);

        // Called last, so the file gets all six updated values in one save.
        proxyProperties.saveProperties();
    }
}
