package com.solraria.tisweb.osgi.dmm.proxy.configuration.api;

/**
 * A representation of current proxy configuration
 *
 */
public interface ProxyConfiguration {

    boolean isEnabled();

    /**
     * Get proxy host
     */
    String getHost();
    /**
     * Port is kept as a String, so callers parse and validate it themselves.
     */
    String getPort();
    String getUsername();
    String getPassword();

}
