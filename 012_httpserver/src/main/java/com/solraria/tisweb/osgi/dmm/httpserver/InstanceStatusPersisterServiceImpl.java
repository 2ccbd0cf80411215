/*
 * Records the running server's client port in a properties file. saveClientPort puts the port into
 * an in-memory Properties object and rewrites the whole file. The file path is read from the
 * "server.properties.file" entry of the ConfigurationAdmin configuration, or else a default is
 * used. Any ${...} placeholders in the path are then filled from system properties. Write failures
 * are logged, not thrown, so callers never see them.
 */
package com.solraria.tisweb.osgi.dmm.httpserver;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Optional;
import java.util.Properties;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.text.StringSubstitutor;
import org.apache.commons.text.lookup.StringLookupFactory;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

@Slf4j
@RequiredArgsConstructor
public class InstanceStatusPersisterServiceImpl implements InstanceStatusPersisterService {

    public static final String INSTANCE_PROPERTY_FILE_KEY = "server.properties.file";
    public static final String DMM_CLIENT_PORT = "instance.client.port";

    /**
     * The path resolves under the karaf.data system property, for example
     * D:\data\dmm-http-server-instance-status.properties when karaf.data is D:\data.
     */
    private static final String DEFAULT_INSTANCE_PROPERTIES_FILE = "${karaf.data}\\dmm-http-server-instance-status.properties";
    private final ConfigurationAdmin configurationAdmin;

    /**
     * This object is kept across calls, but only the client port key is ever set, so each write
     * stores that single entry.
     */
    private final Properties properties = new Properties();

    @Override
    public void saveClientPort(int clientPort) {
        properties.setProperty(DMM_CLIENT_PORT, Integer.toString(clientPort));
        persistStatus();
    }

    private void persistStatus() {
        // FileOutputStream truncates any existing file, so each call replaces the previous
        // contents rather than appending.
        try (OutputStream out = new FileOutputStream(getInstancePropertiesFile())) {
            properties.store(out, "Describes status of currently running dmm http server instance");
        } catch (IOException e) {
            log.error("Error while writing dmm http server status", e);
        }
    }

    private String getInstancePropertiesFile() {
        // The configured path takes precedence over the default, and substitution is applied to
        // whichever path is chosen.
        return substituteWithSystemProperties(getInstancePropertiesFileFromConfig().orElse(getDefaultInstancePropertiesFile()));
    }

    private String getDefaultInstancePropertiesFile() {
        return DEFAULT_INSTANCE_PROPERTIES_FILE;
    }

    private Optional<String> getInstancePropertiesFileFromConfig() {
        try {
            // For an unknown PID, ConfigurationAdmin returns a new configuration whose properties
            // are null, so the chain yields empty and the default path is used.
            return Optional.ofNullable(configurationAdmin.getConfiguration("com.solraria.tisweb.osgi.dmm.dmmhttpserver"))
                    .map(Configuration::getProperties)
                    .map(p -> p.get(INSTANCE_PROPERTY_FILE_KEY))
                    .map(Object::toString);
        } catch (Exception e) {
            // Any failure while reading the configuration also falls back to the default path.
            log.error("Cannot read configuration file {}, exception : {}", "com.solraria.tisweb.osgi.dmm.dmmhttpserver", e.getMessage());
            return Optional.empty();
        }
    }

    private String substituteWithSystemProperties(String rawValue) {
        // A variable with no matching system property is left in the text unchanged.
        StringSubstitutor substitutor = new StringSubstitutor(StringLookupFactory.INSTANCE.systemPropertyStringLookup());
        return substitutor.replace(rawValue);
    }
}
