/*
 * Passes a response to the first handler in list order whose canHandle accepts it, so order
 * decides which handler wins when several match; with no match the response is returned unchanged
 * after logging.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core.apdu;

import com.solraria.tisweb.dmm.tacho.cardreader.api.ApduException;
import com.solraria.tisweb.dmm.tacho.cardreader.api.ApduResponse;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor
@Slf4j
public class ResponseHandlerProcessor {

  List<ResponseHandler> responseHandlers;

  public ApduResponse process(ApduResponse response) throws ApduException {
    for (ResponseHandler handler : responseHandlers) {
      if (handler.canHandle(response)) {
        return handler.process(response);
      }
    }

    log.info("Reponse {} could not be processed", response.getResponseCode());

    return response;
  }
}
