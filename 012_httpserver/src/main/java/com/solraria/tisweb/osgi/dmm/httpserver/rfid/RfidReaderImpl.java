/*
 * Reads an RFID tag through RfidService and turns each outcome into a Response. A tag found is
 * returned in an OkResponse, and the other outcomes get a not-found or server-error response from
 * RfidResponseFactory. No exception escapes getRfidTagId.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.rfid;

import com.solraria.tisweb.dmm.tacho.cardreader.api.exception.TerminalNotPresentException;
import com.solraria.tisweb.dmm.tacho.cardreader.api.rfid.RfidIdentifier;
import com.solraria.tisweb.dmm.tacho.cardreader.api.rfid.RfidService;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.OkResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class RfidReaderImpl implements RfidReader {

  private final RfidService rfidService;

  @Override
  public Response getRfidTagId() {
    try {
      Optional<RfidIdentifier> tagId = rfidService.getTagId();
      // An empty Optional counts as a missing tag and gets a not-found response, not a server
      // error.
      if (!tagId.isPresent()) {
        log.error("Card not found");
        return RfidResponseFactory.cardNotFound();
      }
      RfidIdentifier identifier = tagId.get();
      log.info(String.format("RFID tag %s retrieved", identifier.toString()));
      return new OkResponse(identifier);
    } catch (TerminalNotPresentException e) {
      log.error("No terminal found", e);
      return RfidResponseFactory.terminalNotFound();
    } catch (Exception e) {
      log.error("Something went wrong while reading from the card", e);
      return RfidResponseFactory.error();
    }
  }
}
