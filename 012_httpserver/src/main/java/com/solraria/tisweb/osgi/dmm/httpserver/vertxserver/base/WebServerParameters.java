package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base;

import java.util.Objects;
import java.util.Optional;

/**
 * Encapsulates the parameters for a web server.
 */
public class WebServerParameters {

	/**
	 * The only constructor sets this to true, so the keystore Optionals are never empty.
	 */
	final boolean isHttps;
	final int portNumber;
	final Optional<String> keystorePath;
	final Optional<String> keyStorePassword;


	/**
	 * @param portNumber The port number on which the server should listen
	 * @param keystorePath The path to the keystore file.
	 * @param keyStorePassword The keystore password.
	 */
	public WebServerParameters(final int portNumber, final String keystorePath, final String keyStorePassword) {
		// Port 0 passes and makes Vert.x pick a free port, which is logged through actualPort().
		// No upper bound is checked.
		if (portNumber < 0) {
			throw new IllegalArgumentException("Invalid port number: " + portNumber);
		}
		this.portNumber = portNumber;
		this.isHttps = true;
		this.keystorePath = Optional.of(Objects.requireNonNull(keystorePath));
		this.keyStorePassword = Optional.of(Objects.requireNonNull(keyStorePassword));
	}
}
