/*
 * An error message for the web socket that turns itself into a JSON string using
 * DefaultErrorMessageSerialization instead of the type-tagging serializer.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket;

import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.api.MessageSerialization;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class ErrorWebSocketMessage implements WebSocketMessage {

    private MessageSerialization<ErrorWebSocketMessage> messageSerialization = new DefaultErrorMessageSerialization();

    @Override
    public String getSerializedMessage() {
        return messageSerialization.prepareJsonDataToSend(this).toString();
    }
}
