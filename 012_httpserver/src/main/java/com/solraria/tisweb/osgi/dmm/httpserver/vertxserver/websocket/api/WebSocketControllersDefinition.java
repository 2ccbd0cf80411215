/*
 * A registry of WebSocket controllers that can be filled from a list, listed in full, or searched
 * by endpoint path.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.api;

import java.util.List;
import java.util.Optional;

public interface WebSocketControllersDefinition {
    Optional<WebSocketController> getWebSocketControllers(String path);

    List<WebSocketController> getRegisteredControllers();

    void registerControllers(List<WebSocketController> webSocketController);
}
