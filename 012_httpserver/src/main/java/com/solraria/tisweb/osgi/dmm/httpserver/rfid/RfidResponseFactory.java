/*
 * Builds the responses for failed RFID reads. Both not-found cases put a message and a
 * machine-readable code in a private ErrorMessage inside a NotFoundResponse. A general reading
 * failure gives a ServerSideExceptionResponse that carries only its text. The methods are static
 * and package-private, so classes in this package such as RfidReaderImpl call them directly.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.rfid;

import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.NotFoundResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.ServerSideExceptionResponse;

import lombok.AllArgsConstructor;
import lombok.Getter;

class RfidResponseFactory {

  private static final String CARD_READING_ERROR_MESSAGE =
      "Something went wrong while reading from the card";

  private static final String CARD_TERMINAL_NOT_FOUND = "Card terminal not found";
  private static final String RFID_TAG_NOT_FOUND = "RFID tag not found";

  /**
   * These codes tell the two not-found cases apart, since both use the same response type.
   */
  private static final String CARD_TERMINAL_NOT_FOUND_ERROR_CODE = "card-terminal-not-found";

  private static final String RFID_TAG_NOT_FOUND_ERROR_CODE = "rfid-tag-not-found";

  static Response error() {
    return new ServerSideExceptionResponse(CARD_READING_ERROR_MESSAGE);
  }

  static Response terminalNotFound() {
    ErrorMessage errorMessage = ErrorMessage.of(
        CARD_TERMINAL_NOT_FOUND,
        CARD_TERMINAL_NOT_FOUND_ERROR_CODE);
    return new NotFoundResponse(errorMessage);
  }

  static Response cardNotFound() {
    ErrorMessage errorMessage = ErrorMessage.of(
        RFID_TAG_NOT_FOUND,
        RFID_TAG_NOT_FOUND_ERROR_CODE);
    return new NotFoundResponse(errorMessage);
  }

  /**
   * This is an immutable pair built only through the static of factory, and its getters expose
   * both fields.
   */
  @Getter
  @AllArgsConstructor(staticName = "of")
  private static final class ErrorMessage {

    private final String message;

    private final String errorCode;
  }
}
