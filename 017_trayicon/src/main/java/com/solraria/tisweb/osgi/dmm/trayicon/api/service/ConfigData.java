/*
 * Contract for loading and saving configuration data, where either step may throw any exception.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.api.service;

public interface ConfigData {

    void loadData() throws Exception;

    void saveData() throws Exception;
}
