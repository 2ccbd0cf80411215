/*
 * Checked exception with a message and, through the second constructor, the exception that caused
 * it.
 */
package com.solraria.tisweb.osgi.dmm.proxy.configurer.exception;

public class MavenUrlBundleRestartException extends Exception {
	
	public MavenUrlBundleRestartException(final String message) {
		super(message);
	}
	
	public MavenUrlBundleRestartException(final String message, final Exception exception) {
		super(message, exception);
	}
}
