/*
 * Endpoint definition with the HTTP method fixed to GET.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition;

import io.vertx.core.http.HttpMethod;

public class GetEndpointDefinition extends SimpleEndpointDefinition {

  /**
   * Short form that always marks the endpoint protected; the path comes first here but third in
   * the other constructor.
   */
  public GetEndpointDefinition(String path, boolean isBlocking, RequestHandler handler) {
    super(path, HttpMethod.GET, true, isBlocking, handler);
  }

  public GetEndpointDefinition(
      boolean isProtected, boolean isBlocking, String path, RequestHandler handler) {
    super(path, HttpMethod.GET, isProtected, isBlocking, handler);
  }
}
