/*
 * A 500 Response; the no-argument form carries a generic error text, the other any caller-supplied
 * result.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response;

public class ServerSideExceptionResponse extends SimpleResponse {

  static final int STATUS_CODE = 500;

  public ServerSideExceptionResponse() {
    super(STATUS_CODE, "An error has occurred while processing a request");
  }

  public ServerSideExceptionResponse(Object result) {
    super(STATUS_CODE, result);
  }
}
