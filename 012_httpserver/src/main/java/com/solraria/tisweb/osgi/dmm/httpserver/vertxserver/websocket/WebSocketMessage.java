package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Represents an object that can be broadcasted on the web socket.
 */
public interface WebSocketMessage {

    /**
     * Ignored so that serializing a message does not recurse into its own output.
     */
    @JsonIgnore
    String getSerializedMessage();
}
