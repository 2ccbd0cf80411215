/*
 * Read access to configuration properties by key, plus a fresh lookup and a reload that may throw
 * any exception.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.api.service;

public interface PropertiesManagerService {

    String CONFIG_READ_PROBLEM_MESSAGE = "Cannot load %s! {}";
    String CONFIG_SAVE_PROBLEM_MESSAGE = "Cannot save %s! {}";

    String getProperty(String pattern);

    String getFreshProperty(String pattern);

    void reloadProperties() throws Exception;
}
