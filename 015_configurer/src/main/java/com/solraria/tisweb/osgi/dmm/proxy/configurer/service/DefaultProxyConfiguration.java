/*
 * Holds mutable proxy settings (an on/off flag plus host, port, username and password strings),
 * with Lombok generating getters, setters and a no-argument constructor.
 */
package com.solraria.tisweb.osgi.dmm.proxy.configurer.service;

import com.solraria.tisweb.osgi.dmm.proxy.configuration.api.ProxyConfiguration;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class DefaultProxyConfiguration implements ProxyConfiguration {

    private boolean enabled;

    /**
     * Lombok's generated setters throw NullPointerException on null, so with the empty-string
     * defaults these fields never hold null.
     */
    @NonNull
    private String host = "";

    @NonNull
    private String port = "";

    @NonNull
    private String username = "";

    @NonNull
    private String password = "";

    /**
     * Each call returns a new instance whose enabled flag is false and whose strings are empty.
     */
    public static ProxyConfiguration disabled() {
        return new DefaultProxyConfiguration();
    }
}
