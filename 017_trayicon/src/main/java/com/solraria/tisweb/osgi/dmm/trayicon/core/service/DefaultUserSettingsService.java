/*
 * Reads and writes per-user client settings as JSON in a file whose path is built from the
 * `karaf.data` system property. Loading returns a separate object read from disk and leaves the
 * held settings untouched. Saving the default path configuration first stores it in the held
 * object and then writes that whole object to the file.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.core.service;

import com.solraria.tisweb.osgi.dmm.trayicon.api.model.DefaultPathConfigurationProperties;
import com.solraria.tisweb.osgi.dmm.trayicon.api.model.UserSettings;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.UserSettingsService;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.text.StringSubstitutor;
import org.apache.commons.text.lookup.StringLookupFactory;

/**
 * Default implementation for {@link UserSettingsService}
 */
@Slf4j
@Getter
public class DefaultUserSettingsService implements UserSettingsService {

    /**
     * `${karaf.data}` is resolved against system properties on each load and save, and a backslash
     * joins it to the file name.
     */
    private static final String CLIENT_SETTINGS_FILE_LOCATION = "${karaf.data}\\dmm-client-settings.json";
    /**
     * Starts empty and changes only through `saveDefaultPathConfiguration`; `loadConfiguration`
     * does not update it, so a later save writes this object and not the loaded one.
     */
    private final UserSettings userSettings;

    public DefaultUserSettingsService() {
        userSettings = UserSettings.createEmpty();
    }

    @Override
    public UserSettings loadConfiguration() {
        String transformedFileLocation = substituteWithSystemProperties(CLIENT_SETTINGS_FILE_LOCATION);
        try {
            File file = new File (transformedFileLocation);
            // A path that is missing or names a directory yields empty settings rather than an
            // error.
            if (!file.isFile()) {
                return UserSettings.createEmpty();
            }
            FileReader fileReader = new FileReader(file);
            ObjectMapper mapper = new ObjectMapper();
            UserSettings result = mapper.readValue(fileReader, UserSettings.class);
            // If the JSON content is the literal `null`, Jackson returns null; `requireNonNull`
            // then throws, the general catch logs it, and empty settings come back.
            return Objects.requireNonNull(result);
        } catch (FileNotFoundException e) {
            return UserSettings.createEmpty();
        } catch (Exception e) {
            log.error("Could not load user settings", e);
            return UserSettings.createEmpty();
        }
    }

    @Override
    public void saveDefaultPathConfiguration(DefaultPathConfigurationProperties configurationProperties) throws IOException {
        userSettings.setDefaultPathConfigurationProperties(configurationProperties);
        saveConfiguration();
    }

    private void saveConfiguration() throws IOException {
        String transformedFileLocation = substituteWithSystemProperties(CLIENT_SETTINGS_FILE_LOCATION);
        Path path = Paths.get(transformedFileLocation);
        // `FileWriter` creates the file or truncates an existing one, so the JSON written next
        // replaces the whole previous content.
        FileWriter fileWriter = new FileWriter(path.toFile());
        ObjectMapper mapper = new ObjectMapper();
        mapper.writeValue(fileWriter, userSettings);
    }

    private String substituteWithSystemProperties(String rawValue){
        StringSubstitutor substitutor = new StringSubstitutor(StringLookupFactory.INSTANCE.systemPropertyStringLookup());
        return substitutor.replace(rawValue);
    }
}
