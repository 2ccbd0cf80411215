/*
 * Endpoint definition with the HTTP method fixed to POST.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition;

import io.vertx.core.http.HttpMethod;

public class PostEndpointDefinition extends SimpleEndpointDefinition {

  /**
   * Short form that always marks the endpoint protected; the path comes first here but third in
   * the other constructor.
   */
  public PostEndpointDefinition(String path, boolean isBlocking, RequestHandler handler) {
    super(path, HttpMethod.POST, true, isBlocking, handler);
  }

  public PostEndpointDefinition(
      boolean isProtected, boolean isBlocking, String path, RequestHandler handler) {
    super(path, HttpMethod.POST, isProtected, isBlocking, handler);
  }
}
