/*
 * Converts an object of type T into a Vert.x JsonObject for sending.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.api;

import io.vertx.core.json.JsonObject;

public interface MessageSerialization<T> {

    JsonObject prepareJsonDataToSend(T inputObject);
}
