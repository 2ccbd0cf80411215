/*
 * Loads the stored user settings and saves a new default path configuration, which may throw
 * IOException.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.usersettings;

import java.io.IOException;

public interface UserSettingsService {
    UserSettings loadConfiguration();

    void saveDefaultPathConfiguration(DefaultPathConfigurationProperties configurationProperties) throws IOException;
}
