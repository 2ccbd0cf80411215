/*
 * Immutable holder for an endpoint; Lombok generates the getters and a constructor taking path,
 * method, isProtected, isBlocking and handler in that order.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition;

import io.vertx.core.http.HttpMethod;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public class SimpleEndpointDefinition implements EndpointDefinition {

  @Getter private final String path;
  @Getter private final HttpMethod method;
  /**
   * For a boolean field already named isProtected, Lombok emits isProtected(), which matches the
   * interface method.
   */
  @Getter private final boolean isProtected;
  @Getter private final boolean isBlocking;
  @Getter private final RequestHandler requestHandler;
}
