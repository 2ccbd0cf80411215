/*
 * Checked exception raised by AutoProxyConfigurationFetchingService when no proxy selector can be
 * obtained.
 */
package com.solraria.tisweb.osgi.dmm.proxy.configurer.exception;

public class MissingProxySelectorException extends Exception {
	
	public MissingProxySelectorException(final String message) {
		super(message);
	}
}
