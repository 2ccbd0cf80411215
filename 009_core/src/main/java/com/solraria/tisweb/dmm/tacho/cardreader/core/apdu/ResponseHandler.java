/*
 * Handler contract: canHandle tests a response's status, and process turns it into the response
 * the caller uses.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core.apdu;

import com.solraria.tisweb.dmm.tacho.cardreader.api.ApduException;
import com.solraria.tisweb.dmm.tacho.cardreader.api.ApduResponse;

public interface ResponseHandler {
  boolean canHandle(ApduResponse response);

  ApduResponse process(ApduResponse response) throws ApduException;
}
