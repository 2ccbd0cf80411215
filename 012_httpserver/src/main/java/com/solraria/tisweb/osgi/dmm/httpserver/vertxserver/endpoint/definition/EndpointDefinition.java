/*
 * Describes one HTTP route: its path, method, protection and blocking flags, and the handler
 * producing its response.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition;

import io.vertx.core.http.HttpMethod;

public interface EndpointDefinition {

  boolean isProtected();

  boolean isBlocking();

  String getPath();

  HttpMethod getMethod();

  RequestHandler getRequestHandler();
}
