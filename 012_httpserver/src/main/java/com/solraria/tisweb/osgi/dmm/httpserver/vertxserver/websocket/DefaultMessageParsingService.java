/*
 * Reads the type field of an incoming frame by parsing its string form as a JSON object.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket;

import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.api.MessageParsingService;

import io.vertx.core.json.JsonObject;

import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@NoArgsConstructor
@Slf4j
public class DefaultMessageParsingService implements MessageParsingService {

  private static final String TYPE_KEY = "type";

  /**
   * Never returns null: a missing type or any parsing failure yields an empty string and a log
   * entry. Callers can therefore compare the result with equals without a null check.
   */
  @Override
  public String getMessageType(Object receivedData) {
    try {
      String rawMessage = receivedData.toString();
      JsonObject jsonObject = new JsonObject(rawMessage);
      String type = jsonObject.getString(TYPE_KEY);

      if (type != null) {
        return type;
      }
      log.warn("Message has no `type` field: {}.", rawMessage);
      return "";
    } catch (Exception e) {
      log.error("Cannot create JSON from received data. {}", e.getMessage());
      return "";
    }
  }
}
