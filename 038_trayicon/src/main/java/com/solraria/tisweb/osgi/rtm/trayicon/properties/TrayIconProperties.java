/*
 * Holds one Properties instance for the whole process, loaded when the class is initialised, and
 * answers lookups by key. The file path is thin.client.path concatenated with
 * tray.icon.properties. A read failure is only logged and leaves the instance empty, so lookups
 * return null instead of failing. A reload reads the file into the same instance, which adds or
 * overwrites keys but keeps keys that are no longer in the file.
 */
package com.solraria.tisweb.osgi.rtm.trayicon.properties;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrayIconProperties extends Properties {


    private static final Logger log = LoggerFactory.getLogger(TrayIconProperties.class);
    private static final String CONFIG_CANNOT_BE_READ = "Cannot retrieve config for TrayIcon! {}";
    /**
     * Joined by plain concatenation with no separator added; e.g. /opt/tc and /tray.properties
     * give /opt/tc/tray.properties.
     */
    private static final String PATH = Paths.get(System.getProperty("thin.client.path") + System.getProperty("tray.icon.properties")).toString();
    /**
     * Must stay below PATH, because static fields are initialised in textual order and the loader
     * reads PATH.
     */
    private static final TrayIconProperties instance = createTrayIconProperties();


    public static void reloadTrayIconProperties() {
        try (FileInputStream in = new FileInputStream(PATH)) {
            instance.load(in);
        } catch (IOException e) {
            log.error(CONFIG_CANNOT_BE_READ, e.getLocalizedMessage());
        }
    }

    public static String getCfgProperty(String key) {
        return instance.getProperty(key);
    }

    private static TrayIconProperties createTrayIconProperties() {
        final TrayIconProperties trayIconProperties = new TrayIconProperties();

        if (Objects.nonNull(PATH)) {
            try (FileInputStream in = new FileInputStream(PATH)) {
                trayIconProperties.load(in);
            } catch (IOException e) {
                log.error(CONFIG_CANNOT_BE_READ, e.getLocalizedMessage());
            }
        } else {
            log.error("Path to Tray Icon properties file is empty");
        }
        return trayIconProperties;
    }
}
