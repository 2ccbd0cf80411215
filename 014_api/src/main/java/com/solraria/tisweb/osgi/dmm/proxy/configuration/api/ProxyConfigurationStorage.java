package com.solraria.tisweb.osgi.dmm.proxy.configuration.api;

/**
 * Methods will be used to persist configuration.
 *
 */
public interface ProxyConfigurationStorage {

    /**
     * Set proxy into system storage
     * @param proxyConfiguration configuration to store
     */
    void setConfiguration(ProxyConfiguration proxyConfiguration);
}
