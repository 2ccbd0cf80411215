/*
 * A 200 Response; the no-argument form uses the string "ok" as its result.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response;

public class OkResponse extends SimpleResponse {

  static final int STATUS_CODE = 200;

  public OkResponse() {
    super(STATUS_CODE, "ok");
  }

  public OkResponse(Object result) {
    super(STATUS_CODE, result);
  }
}
