/*
 * Handles each incoming server WebSocket as a Vert.x handler and pushes serialized messages to
 * clients connected on a given endpoint path.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base;

import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.WebSocketMessage;

import io.vertx.core.Handler;
import io.vertx.core.http.ServerWebSocket;

public interface WebSocketService extends Handler<ServerWebSocket> {

    void sendMessageToConnectedClientsAsJson(WebSocketMessage message, String endpointPath);

}
