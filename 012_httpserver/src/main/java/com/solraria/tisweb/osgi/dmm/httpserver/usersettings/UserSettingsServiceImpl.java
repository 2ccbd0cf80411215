/*
 * Persists user settings as JSON in a file under the directory named by the karaf.data system
 * property. loadConfiguration reads that file again on every call and falls back to empty settings
 * when the file is absent or unreadable. saveDefaultPathConfiguration checks that the given path
 * is an existing directory, updates the in-memory settings, then rewrites the file. The in-memory
 * copy that saves write starts empty and is separate from what loads return.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.usersettings;

import com.solraria.tisweb.osgi.dmm.httpserver.hdd.InvalidDefaultPathException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.text.StringSubstitutor;
import org.apache.commons.text.lookup.StringLookupFactory;

@Slf4j
public class UserSettingsServiceImpl implements UserSettingsService {

    /**
     * This is resolved against system properties each time it is used. If karaf.data is unset,
     * StringSubstitutor leaves the placeholder in place as literal text.
     */
    private static final String CLIENT_SETTINGS_FILE_LOCATION = "${karaf.data}\\dmm-client-settings.json";

    private final UserSettings userSettings;

    public UserSettingsServiceImpl() {
        userSettings = UserSettings.createEmpty();
    }

    @Override
    public UserSettings loadConfiguration() {
        String transformedFileLocation = substituteWithSystemProperties(CLIENT_SETTINGS_FILE_LOCATION);
        try {
            File file = new File(transformedFileLocation);
            // A missing file, or a directory at that location, is not an error; it yields empty
            // settings without logging.
            if (!file.isFile()) {
                return UserSettings.createEmpty();
            }
            FileReader fileInputStream = new FileReader(file);
            ObjectMapper mapper = new ObjectMapper();
            UserSettings result = mapper.readValue(fileInputStream, UserSettings.class);
            // Jackson returns null for a JSON literal null. requireNonNull turns that into an
            // exception, which the catch logs before falling back to empty settings.
            return Objects.requireNonNull(result);
        }catch (Exception e){
            log.error("Could not load user settings",e);
        }
        return UserSettings.createEmpty();
    }

    @Override
    public void saveDefaultPathConfiguration(DefaultPathConfigurationProperties configurationProperties)
            throws IOException {
        Path defaultPathPropertyPath = Paths.get(configurationProperties.getDefaultPath());
        File file = defaultPathPropertyPath.toFile();

        // isDirectory is already false for a missing path. A plain file or a missing path throws
        // InvalidDefaultPathException and leaves the stored settings unchanged.
        if (file.isDirectory() && file.exists()) {
            // Memory is updated before the write, so if saveConfiguration throws, the in-memory
            // settings already hold the new value.
            userSettings.setDefaultPathConfigurationProperties(configurationProperties);
            saveConfiguration();
        } else {
            throw new InvalidDefaultPathException();
        }
    }

    private void saveConfiguration() throws IOException {
        String transformedFileLocation = substituteWithSystemProperties(CLIENT_SETTINGS_FILE_LOCATION);
        Path path = Paths.get(transformedFileLocation);
        FileWriter fileWriter = new FileWriter(path.toFile());
        ObjectMapper mapper = new ObjectMapper();
        mapper.writeValue(fileWriter, userSettings);
    }

    /**
     * Replaces ${name} placeholders with the matching system property values, for example
     * ${karaf.data} with that property's value.
     */
    private String substituteWithSystemProperties(String rawValue) {
        StringSubstitutor substitutor =
                new StringSubstitutor(
                        StringLookupFactory.INSTANCE.systemPropertyStringLookup());

        return substitutor.replace(rawValue);
    }
}
