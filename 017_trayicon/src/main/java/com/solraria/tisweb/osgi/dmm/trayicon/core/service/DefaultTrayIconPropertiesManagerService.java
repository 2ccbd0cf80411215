/*
 * Loads tray icon settings from a file on disk, fills in their placeholders, and answers key
 * lookups, falling back to bundled defaults; a separate global set is read from the classpath. The
 * disk file's path comes from two JVM system properties, joined once when the class is
 * initialised. `reloadProperties` reads that file and replaces `${...}` placeholders with system
 * properties. It then, if the loaded values name a Karaf instance file, resolves placeholders
 * again against that file's entries. One lazily created instance is shared, and its three property
 * sets are filled in its constructor.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.core.service;

import com.solraria.tisweb.osgi.dmm.trayicon.api.service.TrayIconPropertiesManagerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.text.StringSubstitutor;
import org.apache.commons.text.lookup.StringLookupFactory;

/**
 * Default implementation for {@link TrayIconPropertiesManagerService} for loading and reloading the core property files
 */
@Slf4j
public class DefaultTrayIconPropertiesManagerService implements TrayIconPropertiesManagerService {

    private static final String KARAF_INSTANCE_PROPERTIES_PROPERTY_KEY = "karafInstanceProperties";
    private static final String DMM_CLIENT_PATH_PROPERTY = "dmm.client.path";
    private static final String TRAY_ICON_PROPERTIES_PROPERTY = "tray.icon.properties";
    private static final String DEFAULT_PROPERTIES_PATH = "trayicon.properties";
    private static final String GLOBAL_PROPERTIES_PATH = "global.properties";
    /**
     * Computed once at class initialisation, so later changes to either system property are not
     * seen by this class.
     */
    private static final String PROPERTIES_PATH = buildPropertiesPath();

    private static DefaultTrayIconPropertiesManagerService instance;
    private final Properties defaultProperties = new Properties();
    private final Properties properties = new Properties();
    private final Properties globalProperties = new Properties();

    /**
     * Singleton constructor
     */
    private DefaultTrayIconPropertiesManagerService() {
        try {
            reloadProperties();
        } catch (Exception exc) {
            // String.format puts the path into the message, and SLF4J then fills the remaining
            // `{}` with the exception text; the constructor goes on so that the defaults still
            // load.
            log.error(String.format("Cannot load %s! {}", PROPERTIES_PATH), exc.getLocalizedMessage());
        }
        reloadDefaultProperties(defaultProperties, DEFAULT_PROPERTIES_PATH);
        reloadDefaultProperties(globalProperties, GLOBAL_PROPERTIES_PATH);
    }

    /**
     * Provides singleton instance.
     *
     * @return DefaultTrayIconPropertiesManagerService instance
     */
    public static DefaultTrayIconPropertiesManagerService getInstance() {
        if (Objects.isNull(instance)) {
            instance = new DefaultTrayIconPropertiesManagerService();
        }
        return instance;
    }

    private static String buildPropertiesPath() {
        String dmmClientPath = System.getProperty(DMM_CLIENT_PATH_PROPERTY);
        String trayIconProperties = System.getProperty(TRAY_ICON_PROPERTIES_PROPERTY);
        return Paths.get(dmmClientPath, trayIconProperties).toString();
    }

    @Override
    public String getProperty(String key) {
        // Lookup is per key: a key missing from the disk file falls back to the bundled default
        // for that same key, and null comes back if neither has it.
        String property = properties.getProperty(key);
        return property != null ? property : defaultProperties.getProperty(key);
    }

    @Override
    public String getFreshProperty(String key) {
        try {
            reloadProperties();
        } catch (Exception exc) {
            log.error(String.format("Cannot load %s! {}", PROPERTIES_PATH), exc.getLocalizedMessage());
        }
        return getProperty(key);
    }

    @Override
    public String getGlobalProperty(String key) {
        return globalProperties.getProperty(key);
    }

    @Override
    public Integer getTrayIconIntegerProperty(String key) {
        String property = properties.getProperty(key);
        // Same fallback as `getProperty`; if neither set holds the key, or the value is not a
        // decimal integer, `Integer.valueOf` throws `NumberFormatException`.
        return Integer.valueOf(property != null ? property : defaultProperties.getProperty(key));
    }

    @Override
    public Integer getGlobalIntegerProperty(String key) {
        // No fallback here; a missing global key ends in `NumberFormatException` from
        // `Integer.valueOf(null)`.
        return Integer.valueOf(globalProperties.getProperty(key));
    }

    @Override
    public void reloadProperties() throws Exception {
        try (FileInputStream inputStream = new FileInputStream(PROPERTIES_PATH)){
            // `Properties.load` adds to and overwrites entries already present; it does not clear
            // the set first.
            properties.load(inputStream);
        }

        // Keys stay the same and each value is replaced by its substituted form, e.g.
        // `${user.home}/logs` becomes the JVM's home directory followed by `/logs`.
        properties.putAll(substituteSystemProperties(properties));

        // Must run after the system-property pass, because the Karaf file path is itself read from
        // the already substituted properties.
        reloadKarafInstanceProperties();
    }

    private void reloadKarafInstanceProperties() throws Exception {
        // A missing key or a path that does not exist leaves the properties as they are, with no
        // error.
        Optional<File> karafInstancePropertiesFile = Optional.ofNullable(properties.getProperty(KARAF_INSTANCE_PROPERTIES_PROPERTY_KEY))
                .map(File::new)
                .filter(File::exists);

        if (karafInstancePropertiesFile.isPresent()) {
            try (FileInputStream inputStream = new FileInputStream(karafInstancePropertiesFile.get())){
                Properties karafInstancePropertiesProperties = new Properties();
                karafInstancePropertiesProperties.load(inputStream);
                // The Karaf file only supplies values for placeholders in the tray icon
                // properties; its own entries are not added as keys.
                properties.putAll(substituteProperties(properties, karafInstancePropertiesProperties));

            }
        }

    }

    @Override
    public void reloadDefaultProperties(Properties targetProperties, String sourcePath) {
        try {
            targetProperties.load(getClass().getClassLoader().getResourceAsStream(sourcePath));
        } catch (IOException exc) {
            log.error(String.format("Cannot load %s! {}", sourcePath), exc.getLocalizedMessage());
        }
    }

    private Properties substituteSystemProperties(Properties rawProps) {
        // Resolves `${name}` using `System.getProperty`; placeholders with no matching property
        // are left as written.
        StringSubstitutor substitutor = new StringSubstitutor(StringLookupFactory.INSTANCE.systemPropertyStringLookup());
        return substituteProperties(rawProps, substitutor);
    }

    private Properties substituteProperties(Properties rawProps, Properties substitutorProperties) {
        Map<String, Object> substitutorMap = substitutorProperties.entrySet().stream()
                .collect(Collectors.toMap(
                        e -> e.getKey().toString(),
                        Map.Entry::getValue));

        // The interpolator looks up unprefixed names in the map, so `${key}` resolves to that
        // entry of the Karaf file.
        StringSubstitutor substitutor = new StringSubstitutor(StringLookupFactory.INSTANCE.interpolatorStringLookup(substitutorMap));
        return substituteProperties(rawProps, substitutor);
    }

    private Properties substituteProperties(Properties rawProps, StringSubstitutor substitutor) {
        Properties props = new Properties();
        // A fresh object is built so that the caller can merge it in with `putAll`; values are
        // converted to strings with `setProperty`.
        rawProps.forEach((prop, value) -> props.setProperty(prop.toString(), substitutor.replace(value)));
        return props;
    }
}
