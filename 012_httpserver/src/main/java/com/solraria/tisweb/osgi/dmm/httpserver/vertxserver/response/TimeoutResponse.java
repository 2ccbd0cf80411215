/*
 * A 504 Response whose result is always the text "Server Timeout".
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response;

public class TimeoutResponse extends SimpleResponse {

  static final int STATUS_CODE = 504;

  public TimeoutResponse() {
    super(STATUS_CODE, "Server Timeout");
  }
}
