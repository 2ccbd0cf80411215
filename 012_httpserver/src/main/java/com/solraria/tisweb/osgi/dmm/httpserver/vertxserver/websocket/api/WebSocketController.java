/*
 * Serves connections on the WebSocket path it reports, with callbacks for a new connection request
 * and for when no active connections remain.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.api;

import io.vertx.core.http.ServerWebSocket;

public interface WebSocketController {

	
	void handleConnection(ServerWebSocket connection);

	/**
	 * Returns webSocketPath
	 * @return String
	 */
	String getPath();
	
	void receivedConnectionRequest();
	
	void noMoreActiveConnections();
}
