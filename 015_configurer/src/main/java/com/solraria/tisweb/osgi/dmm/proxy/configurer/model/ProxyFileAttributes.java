/*
 * Names the keys that ProxyProperties reads from the proxy properties file; each constant carries
 * its key string, which getAttribute() returns.
 */
package com.solraria.tisweb.osgi.dmm.proxy.configurer.model;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum ProxyFileAttributes {
	PROXY_TYPE_PROPERTY("http.proxyType"),
	PROXY_HOST_PROPERTY("http.proxyHost"),
	PROXY_PORT_PROPERTY("http.proxyPort"),
	PROXY_LOGIN_PROPERTY("http.proxyUser"),
	PROXY_PASSWORD_PROPERTY("http.proxyPassword"),
	PROXY_CONFIGURATION_URL_PROPERTY("http.configUrl");
	
	private final String attribute;

}
