/*
 * Loads, edits and writes back a proxy settings properties file kept under the directory named by
 * the dmm.client.path system property. reloadProperties must run before getProperty, setProperty
 * or saveProperties, since it creates both the configuration and the layout they use. setProperty
 * changes memory only, until saveProperties writes the values out through the same layout.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.core.service;

import com.solraria.tisweb.osgi.dmm.trayicon.api.service.ProxyPropertiesManagerService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.TrayIconPropertiesManagerService;

import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Paths;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.PropertiesConfigurationLayout;

/**
 * This class represents proxy properties service and its implementation
 **/
@Slf4j
public class DefaultProxyConfigurationPropertiesService implements ProxyPropertiesManagerService {

    private static final String PROXY_KEY_PROPERTY = "proxySettingsPath";
    private static final String DMM_CLIENT_PATH = System.getProperty("dmm.client.path");

    private final TrayIconPropertiesManagerService properties = DefaultTrayIconPropertiesManagerService.getInstance();
    /**
     * If dmm.client.path is unset, Paths.get receives null and construction fails with a
     * NullPointerException.
     */
    private final String proxySettingsPath = Paths.get(DMM_CLIENT_PATH, properties.getProperty(PROXY_KEY_PROPERTY))
            .toString();

    private PropertiesConfiguration proxyProperties;
    private PropertiesConfigurationLayout propertiesConfigurationLayout;

    @Override
    public String getProperty(String key) {
        // A key absent from the file yields null here, so toString throws a NullPointerException.
        return proxyProperties.getProperty(key).toString();
    }

    @Override
    public String getFreshProperty(String key) {
        try {
            // The old configuration is replaced by an empty one before the file is opened, so a
            // failed reload leaves no keys and the read below then throws.
            reloadProperties();
        } catch (Exception e) {
            log.error("Could not reload properties", e);
        }
        return getProperty(key);
    }

    @Override
    public void reloadProperties() throws Exception {
        proxyProperties = new PropertiesConfiguration();
        try (FileReader fileReader = new FileReader(proxySettingsPath)) {
            // The layout keeps the file's comments and line order, so a later save rewrites the
            // file in the same shape.
            propertiesConfigurationLayout = proxyProperties.getLayout();
            propertiesConfigurationLayout.load(proxyProperties, fileReader);
        }
    }

    @Override
    public void setProperty(String key, String value) {
        proxyProperties.setProperty(key, value);
    }

    @Override
    public void saveProperties() throws Exception {
        try (FileWriter fileWriter = new FileWriter(proxySettingsPath)) {
            propertiesConfigurationLayout.save(proxyProperties, fileWriter);
        }
    }
}
