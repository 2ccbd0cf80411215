/*
 * Recomputes the proxy configuration and pushes it to every bound ProxyConfigurationStorage. Each
 * trigger (init, a new storage, a new storage list, or a call from the file observer) runs
 * configureProxy. configureProxy reloads the properties file, reads the backend address from the
 * ConfigurationAdmin entry, resolves the configuration through AppResolverService, and sets it on
 * each storage. A failed resolution falls back to a disabled configuration, while a failed file
 * reload leaves the storages untouched.
 */
package com.solraria.tisweb.osgi.dmm.proxy.configurer.service;

import com.solraria.tisweb.osgi.dmm.proxy.configuration.api.ProxyConfiguration;
import com.solraria.tisweb.osgi.dmm.proxy.configuration.api.ProxyConfigurationStorage;
import com.solraria.tisweb.osgi.dmm.proxy.configurer.service.resolution.AppResolverService;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.monitor.FileAlterationListenerAdaptor;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

@RequiredArgsConstructor
@Slf4j
public class ProxyService extends FileAlterationListenerAdaptor {
	private static final String CONFIG = "com.solraria.tisweb.osgi.dmm.dmmhttpserver";
	private static final String BACKEND_ADDRESS_KEY = "proxy.backend.address";
	
	/**
	 * Starts empty, so configureProxy before setBoundStorages updates nothing; setBoundStorages
	 * replaces this reference with the list it is given.
	 */
	private List<ProxyConfigurationStorage> boundStorages = Collections.emptyList();
	
	private final ConfigurationAdmin configurationAdmin;
	private final ProxyProperties proxyProperties;
	private final AppResolverService resolverService;
	
	public void init() {
		configureProxy();
	}
	
	public void onNewStorage(ProxyConfigurationStorage storage) {
		// The storage argument is not used directly and is updated only if it is already in
		// boundStorages.
		configureProxy();
	}
	
	public void setBoundStorages(List<ProxyConfigurationStorage> storages) {
		boundStorages = storages;
		configureProxy();
	}

	public void configureProxy() {
		try {
			proxyProperties.reloadProxyProperties();
		} catch( Exception exc ) {
			log.error("Cannot reload proxy input properties.", exc);
			// Returning here keeps every storage on its previous configuration.
			return;
		}
		final ProxyConfiguration config = resolveConfig();
		log.info("Resolved proxy configuration. Reconfiguring storages {}...", boundStorages);
		boundStorages.forEach(storage -> storage.setConfiguration(config));
	}

	private ProxyConfiguration resolveConfig() {
		try {
			String backendAddress = fetchBackendAddress();
			return resolverService.resolve(proxyProperties, backendAddress);
		} catch( Exception exc ) {
			log.warn("Cannot resolve proxy configuration: {}", exc.getMessage());
			log.debug("", exc);
			
			log.info("Falling back to a disabled proxy configuration...");
			// Any failure, including a missing or malformed backend address, yields a disabled
			// configuration, so the storages are still updated.
			return DefaultProxyConfiguration.disabled();
		}
	}

	private String fetchBackendAddress() throws IOException {
		final Configuration config = configurationAdmin.getConfiguration(CONFIG);
		// The value must be a String for the cast; a missing key gives null, which is passed on to
		// the resolver.
		return (String) config.getProperties().get(BACKEND_ADDRESS_KEY);
	}
}
