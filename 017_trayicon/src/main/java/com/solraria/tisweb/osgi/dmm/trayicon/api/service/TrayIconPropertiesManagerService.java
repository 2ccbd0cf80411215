/*
 * Adds lookups by global key, Integer getters for tray-icon and global keys, and a reload of
 * defaults into a supplied Properties object under a configuration name.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.api.service;

import java.util.Properties;

public interface TrayIconPropertiesManagerService extends PropertiesManagerService {

    String getGlobalProperty(String pattern);

    Integer getTrayIconIntegerProperty(String pattern);

    Integer getGlobalIntegerProperty(String pattern);

    void reloadDefaultProperties(Properties properties, String confName);
}
