/*
 * Keeps WebSocket controllers keyed by the path each one reports, so that an endpoint path can be
 * resolved to its controller. A lookup for an unregistered path returns an empty Optional rather
 * than null.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket;

import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.api.WebSocketController;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.api.WebSocketControllersDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DefaultWebSocketControllersDefinitions implements WebSocketControllersDefinition {
	
	private final Map<String, WebSocketController> webSocketEndpoints = new HashMap<>();
	
	public Optional<WebSocketController> getWebSocketControllers(String endpointPath){
		return Optional.ofNullable(webSocketEndpoints.get(endpointPath));
	}

	@Override
	public List<WebSocketController> getRegisteredControllers() {
		return new ArrayList<>(webSocketEndpoints.values());
	}

	public void registerControllers(List<WebSocketController> webSocketController) {
		webSocketController.forEach(controller ->{
			// If a controller's path is already present, it replaces the earlier one, so the last
			// controller in the list wins.
			webSocketEndpoints.put(controller.getPath(), controller);
		});
	}
}
