/*
 * Turns an error message into JSON with a type of "error" plus the properties Jackson maps from
 * the message.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket;

import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.api.MessageSerialization;

import io.vertx.core.json.JsonObject;

public class DefaultErrorMessageSerialization implements MessageSerialization<ErrorWebSocketMessage> {

  @Override
  public JsonObject prepareJsonDataToSend(ErrorWebSocketMessage inputObject) {
    JsonObject jsonObject = new JsonObject();

    // This is put before mergeIn, so a type property in the mapped object would overwrite it.
    jsonObject.put("type", "error");
    jsonObject.mergeIn(JsonObject.mapFrom(inputObject));
    return jsonObject;
  }
}
