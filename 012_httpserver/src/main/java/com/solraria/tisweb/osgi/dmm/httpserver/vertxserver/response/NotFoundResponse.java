/*
 * A 404 Response carrying whatever result object the caller passes.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response;

public class NotFoundResponse extends SimpleResponse {

  static final int STATUS_CODE = 404;

  public NotFoundResponse(Object result) {
    super(STATUS_CODE, result);
  }
}
