/*
 * Declares the RFID tag lookup, with PATH and TAG_ID_SUB_PATH as URL path strings.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.rfid;

import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;

public interface RfidReader {

  String PATH = "/v1/rfid";
  String TAG_ID_SUB_PATH = "/tagId";

  Response getRfidTagId();

}
