/*
 * Accepts WebSocket connections whose path matches a registered controller, rejects the rest, and
 * tracks each open connection by its text handler ID together with its endpoint path. Broadcasting
 * to an endpoint looks up those IDs and sends the serialized message over the event bus to each.
 * When a connection closes it is dropped, and the controller is told once no connection on its
 * path remains.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base;

import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.WebSocketMessage;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.api.WebSocketController;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.api.WebSocketControllersDefinition;

import io.vertx.core.Vertx;
import io.vertx.core.eventbus.EventBus;
import io.vertx.core.http.ServerWebSocket;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DefaultWebSocketService implements WebSocketService {

    private final WebSocketControllersDefinition webSocketControllersDefinition;
    /**
     * textHandlerID to controller path; entries are added in wireHandlers and removed in the
     * socket's close handler.
     */
    private final Map<String, String> connections = new ConcurrentHashMap<>();
    private final EventBus eventBus;

    public DefaultWebSocketService(Vertx vertx, WebSocketControllersDefinition webSocketControllersDefinition) {
        this.eventBus = vertx.eventBus();
        this.webSocketControllersDefinition = webSocketControllersDefinition;
    }

    @Override
    public void handle(ServerWebSocket serverWebSocket) {
        Optional<WebSocketController> optionalWebSocketEndpoint = webSocketControllersDefinition.getWebSocketControllers(serverWebSocket.path());
        String connectionId = serverWebSocket.textHandlerID();
        if (optionalWebSocketEndpoint.isPresent()) {
            optionalWebSocketEndpoint.ifPresent(endpoint -> wireHandlers(serverWebSocket, endpoint, connectionId));
        } else {
            serverWebSocket.reject();
            log.warn("WebSocket connection with path {} has no matching endpoint defined.", serverWebSocket.path());
        }
    }

    @Override
    public void sendMessageToConnectedClientsAsJson(WebSocketMessage message, String endpointPath) {
        String messageToSend = message.getSerializedMessage();
        // The textHandlerID is an event-bus address, usable because VertxInitializer turns on
        // registerWebSocketWriteHandlers. With connections {a to /x, b to /y, c to /x}, sending to
        // /x reaches a and c.
        for (String connected : connections.keySet()) {
            if (connections.get(connected).equals(endpointPath)) {
                // send message to connected clients
                eventBus.send(connected, messageToSend);
                log.info("Message \"{}\" was sent to connected client with id {} on endpoint {}.", messageToSend, connected, endpointPath);
            }
        }
    }

    private void wireHandlers(ServerWebSocket socket, WebSocketController endpoint, String textHandlerID) {

        log.info("Registering new connection with id: {} on endpoint: {}", textHandlerID, endpoint.getPath());
        // The controller is notified before the connection is recorded and before it receives the
        // socket to attach its own handlers.
        endpoint.receivedConnectionRequest();
        connections.put(textHandlerID, endpoint.getPath());
        endpoint.handleConnection(socket);

        socket.closeHandler(event -> {
            // remove connection from connections
            log.info("Un-registering connection with id: {} on endpoint {}", textHandlerID, connections.get(textHandlerID));
            connections.remove(textHandlerID);
            // Checked after removal: with two sockets on /chat, the first close leaves one entry
            // and does nothing more; the second leaves none and calls noMoreActiveConnections.
            if (connections.values().stream().noneMatch(connection -> connection.equals(endpoint.getPath()))) {
                endpoint.noMoreActiveConnections();
            }
        });
    }
}
