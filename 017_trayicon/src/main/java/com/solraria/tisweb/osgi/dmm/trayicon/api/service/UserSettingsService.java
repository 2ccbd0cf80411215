/*
 * Loads the whole UserSettings but saves only its default-path part; saving may fail with
 * IOException, while loading declares no checked exception.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.api.service;

import com.solraria.tisweb.osgi.dmm.trayicon.api.model.DefaultPathConfigurationProperties;
import com.solraria.tisweb.osgi.dmm.trayicon.api.model.UserSettings;

import java.io.IOException;

public interface UserSettingsService {

    UserSettings loadConfiguration();

    void saveDefaultPathConfiguration(DefaultPathConfigurationProperties configuration) throws IOException;
}
