/*
 * Maps a message object to a string naming its message type.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.api;

public interface MessageParsingService {

    String getMessageType(Object message);
}
