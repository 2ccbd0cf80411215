/*
 * Holds the proxy settings read from etc/proxy.properties, a path resolved against the process
 * working directory, and exposes them through getters keyed by ProxyFileAttributes. The
 * constructor loads the file once and only logs a failure, which leaves the settings empty.
 * reloadProxyProperties replaces the settings on demand and lets errors propagate. The public
 * getters return null for an absent key, while getProperty returns an empty string.
 */
package com.solraria.tisweb.osgi.dmm.proxy.configurer.service;

import static com.solraria.tisweb.osgi.dmm.proxy.configurer.model.ProxyFileAttributes.PROXY_CONFIGURATION_URL_PROPERTY;
import static com.solraria.tisweb.osgi.dmm.proxy.configurer.model.ProxyFileAttributes.PROXY_HOST_PROPERTY;
import static com.solraria.tisweb.osgi.dmm.proxy.configurer.model.ProxyFileAttributes.PROXY_LOGIN_PROPERTY;
import static com.solraria.tisweb.osgi.dmm.proxy.configurer.model.ProxyFileAttributes.PROXY_PASSWORD_PROPERTY;
import static com.solraria.tisweb.osgi.dmm.proxy.configurer.model.ProxyFileAttributes.PROXY_PORT_PROPERTY;
import static com.solraria.tisweb.osgi.dmm.proxy.configurer.model.ProxyFileAttributes.PROXY_TYPE_PROPERTY;

import com.solraria.tisweb.osgi.dmm.proxy.configuration.api.ProxyConfigurationType;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Optional;
import java.util.Properties;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ProxyProperties {
	
	private static final String PROXY_PROPERTIES = "etc/proxy.properties";
	
	/**
	 * Replaced as a whole on each successful reload rather than changed in place, so a failed open
	 * or load keeps the previous settings.
	 */
	private Properties properties = new Properties();
	
	public ProxyProperties() {
		try {
			reloadProxyProperties();
		} catch (final Exception e) {
			// The exception is swallowed so construction never fails; the settings stay empty
			// until a later reload succeeds.
			log.error("Cannot read proxy config file!");
		}
	}
	
	String getProperty(final String key) {
		// An absent key yields "" rather than null, so a missing proxy host reads as an empty
		// string.
		return Optional.ofNullable(properties.getProperty(key)).orElse("");
	}
	
	void reloadProxyProperties() throws Exception {
		try (InputStream inputStream = new FileInputStream(PROXY_PROPERTIES)) {
			// load() into a fresh Properties, so keys removed from the file do not keep their
			// old values.
			final Properties loaded = new Properties();
			loaded.load(inputStream);
			properties = loaded;
		}
	}

	public ProxyConfigurationType getProxyType() {
		return ProxyConfigurationType.fromName(properties.getProperty(PROXY_TYPE_PROPERTY.getAttribute()));
	}

	public String getProxyHost() {
		// Host and port are returned as raw strings, and the port is not parsed here.
		return properties.getProperty(PROXY_HOST_PROPERTY.getAttribute());
	}

	public String getProxyPort() {
		return properties.getProperty(PROXY_PORT_PROPERTY.getAttribute());
	}

	public String getProxyUsername() {
		return properties.getProperty(PROXY_LOGIN_PROPERTY.getAttribute());
	}

	public String getProxyPassword() {
		return properties.getProperty(PROXY_PASSWORD_PROPERTY.getAttribute());
	}

	public String getProxyAutoConfigurationUrl() {
		return properties.getProperty(PROXY_CONFIGURATION_URL_PROPERTY.getAttribute());
	}
}
