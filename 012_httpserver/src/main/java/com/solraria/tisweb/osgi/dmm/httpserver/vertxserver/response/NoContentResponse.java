/*
 * A Response with status 204 that still carries a result object the caller supplies.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response;

public class NoContentResponse extends SimpleResponse {
  private static final int STATUS_CODE = 204;

  public NoContentResponse(Object result) {
    super(STATUS_CODE, result);
  }
}
