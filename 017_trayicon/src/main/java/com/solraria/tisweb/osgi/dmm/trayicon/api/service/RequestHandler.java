/*
 * Issues an HTTPS GET for a URL string and returns the connection wrapped in an Optional.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.api.service;

import java.util.Optional;

import javax.net.ssl.HttpsURLConnection;

public interface RequestHandler {

    Optional<HttpsURLConnection> makeHttpsGetRequest(String urlString);
}
