/*
 * Contract for turning a request into a Response, where RequestDescriptor gives the handler its
 * parameters, headers and body.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition;

import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;

import java.util.Optional;

public interface RequestHandler {
  Response execute(RequestDescriptor request);

  interface RequestDescriptor {
    String getParam(String key, String fallback);

    String getParam(String key);

    String getHeaderParam(String key);

    /**
     * Both body accessors return Optional, so a handler has to cope with an absent body.
     */
    Optional<String> getBodyAsString();

    <T> Optional<T> getBodyAs(Class<T> asType);
  }
}
