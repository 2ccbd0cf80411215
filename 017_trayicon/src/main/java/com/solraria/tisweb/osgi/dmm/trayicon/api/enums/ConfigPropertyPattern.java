/*
 * Lists the property keys for proxy settings, such as type, host, port, credentials and
 * configuration URL; Lombok generates a getter that returns each constant's key string.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.api.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ConfigPropertyPattern {

    PROXY_TYPE("http.proxyType"),
    PROXY_HOST("http.proxyHost"),
    PROXY_PORT("http.proxyPort"),
    PROXY_USER("http.proxyUser"),
    PROXY_PASSWORD("http.proxyPassword"),
    PROXY_CONFIG_URL("http.configUrl");

    private final String pattern;
}
