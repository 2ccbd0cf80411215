/*
 * Adds writing to property management: set a value by key, then persist it with saveProperties.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.api.service;

public interface ProxyPropertiesManagerService extends PropertiesManagerService {

    void setProperty(String pattern, String value);

    void saveProperties() throws Exception;
}
