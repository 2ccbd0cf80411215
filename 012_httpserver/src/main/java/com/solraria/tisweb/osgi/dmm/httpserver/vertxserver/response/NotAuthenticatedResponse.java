/*
 * A 401 Response whose result is always the fixed text "Not authenticated".
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response;

public class NotAuthenticatedResponse extends SimpleResponse {

  static final int STATUS_CODE = 401;

  public NotAuthenticatedResponse() {
    super(STATUS_CODE, "Not authenticated");
  }
}
