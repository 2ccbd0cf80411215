package com.solraria.tisweb.osgi.rtm.trayicon.ui.controller;

import com.solraria.tisweb.osgi.rtm.trayicon.file.handler.impl.DataParser;
import com.solraria.tisweb.osgi.rtm.trayicon.properties.TrayIconProperties;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton class, which returns current version of the application. Uses {@link TrayIconProperties} for reading path
 * to version file.
 */
public class VersionNumberController {

    private static final Logger log = LoggerFactory.getLogger(VersionNumberController.class);

    public static final String APPLICATION_NAME = "AC";

    private static final String THIN_CLIENT_PATH = "thin.client.path";
    private static final String APP_NAME_CFG_PATH = "appNameCfgPath";

    private static VersionNumberController instance = null;

    private final DataParser dataParser;

    private VersionNumberController(DataParser dataParser) {
        this.dataParser = dataParser;
    }

    /**
     * Returns an instance of {@code VersionNumberController} object.
     *
     * @return a singleton instance of {@code VersionNumberController} object.
     */
    public static VersionNumberController getInstance(DataParser dataParser) {
        // The check is not synchronized, so concurrent first calls may each create an instance;
        // later calls ignore their dataParser argument.
        if (Objects.isNull(instance)) {
            instance = new VersionNumberController(dataParser);
        }
        return instance;
    }

    /**
     * Builds a version from file's content.
     *
     * @return version number read from configuration file or empty string, if version number cannot be retrieved.
     */
    public String buildVersionNumber() {
        String version;
        try {
            // The file path is the thin.client.path system property joined with the configured
            // relative path; if the property is unset the resulting exception is caught below.
            Path pathToVersionCfg = Paths.get(
                    System.getProperty(THIN_CLIENT_PATH), TrayIconProperties.getCfgProperty(APP_NAME_CFG_PATH));
            version = dataParser.parseIdentityConfigFile(pathToVersionCfg);
        } catch (Exception exc) {
            log.error("Cannot retrieve version from file.");
            version = "";
        }
        return version;
    }
}
