/*
 * A broadcast message that serializes itself to a JSON string through
 * WebSocketMessageSerialization, whose type tag depends on the runtime class of this object.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket;

import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.api.MessageSerialization;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class DefaultWebSocketMessage implements WebSocketMessage {

    private MessageSerialization<DefaultWebSocketMessage> messageSerialization = new WebSocketMessageSerialization();

    @Override
    public String getSerializedMessage() {
        return messageSerialization.prepareJsonDataToSend(this).toString();
    }
}
