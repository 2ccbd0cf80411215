/*
 * Supplies proxy credentials from a ProxyConfiguration to java.net's authentication callback, but
 * only for proxy requests and only when both the username and the password are non-empty.
 */
package com.solraria.tisweb.osgi.dmm.proxy.configurer.authenticator;

import com.solraria.tisweb.osgi.dmm.proxy.configuration.api.ProxyConfiguration;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ProxyConfigAuthenticator extends Authenticator {
	
	private final ProxyConfiguration config;
	
	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return getRequestorType() == RequestorType.PROXY && isEnabled()
			? new PasswordAuthentication(config.getUsername(), config.getPassword().toCharArray())
			: super.getPasswordAuthentication();
	}

	private boolean isEnabled() {
		return !config.getUsername().isEmpty() && !config.getPassword().isEmpty();
	}
}
