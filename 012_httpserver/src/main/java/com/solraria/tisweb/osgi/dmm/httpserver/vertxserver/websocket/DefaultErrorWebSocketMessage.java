/*
 * Builds error messages with a normalized error code and a readable text, either from an exception
 * or from explicit values.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class DefaultErrorWebSocketMessage extends ErrorWebSocketMessage {
  private String errorCode;
  private String message;

  /**
   * The exception message supplies both the code, after normalization, and the text.
   */
  public static DefaultErrorWebSocketMessage errorMessageBuilder(Exception exception) {
    return DefaultErrorWebSocketMessage.builder()
        .errorCode(getErrorCode(exception.getMessage()))
        .message(exception.getMessage())
        .build();
  }

  public static DefaultErrorWebSocketMessage errorMessageBuilder(
      String errorCode, String message
      ) {
    return DefaultErrorWebSocketMessage.builder()
        .errorCode(getErrorCode(errorCode))
        .message(message)
        .build();
  }

  /**
   * Replaces each space with a hyphen and lowercases the result, so "Card Not Found" becomes
   * "card-not-found"; all other characters are kept as they are.
   */
  private static String getErrorCode(String errorCode) {
    return errorCode.replace(" ", "-").toLowerCase();
  }
}
