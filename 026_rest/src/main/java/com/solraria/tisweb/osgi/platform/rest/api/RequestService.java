/*
 * Sends a request built by the given builder to an address, returning empty when no reply arrives,
 * and logs requests and responses.
 */
package com.solraria.tisweb.osgi.platform.rest.api;

import com.solraria.tisweb.osgi.platform.rest.service.HTTPRequestBuilder;

import java.util.Optional;

import javax.ws.rs.core.Response;

public interface RequestService {

  Optional<Response> makeRequest(String targetIp, HTTPRequestBuilder builder);

  void logRequest(String method, String url);

  void logResponse(String method, String url, Response response);

}
