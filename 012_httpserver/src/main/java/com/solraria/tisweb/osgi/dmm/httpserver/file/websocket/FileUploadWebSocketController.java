/*
 * Pushes file upload status updates to the WebSocket clients on the upload status path through the
 * shared WebSocketService, and only logs what clients send.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.file.websocket;

import com.solraria.tisweb.osgi.dmm.httpserver.file.dto.FileUploadStatus;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base.WebSocketService;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.api.WebSocketController;

import io.vertx.core.http.ServerWebSocket;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor
@Slf4j
public class FileUploadWebSocketController implements WebSocketController {
    private static final String PATH = "/api/v1/file-upload/status";
    private WebSocketService webSocketService;

    @Override
    public void handleConnection(final ServerWebSocket serverWebSocket) {
        // Runs once per incoming frame, not once per connection, despite the message; the frame
        // data itself is ignored.
        serverWebSocket.handler(data -> log.info("Accepted connection"));
    }

    @Override
    public void receivedConnectionRequest() {
    }

    @Override
    public void noMoreActiveConnections() {
    }

    public void sendMessage(final FileUploadStatus status) {
        // Uses getPath() so messages target the same path the controller reports; changing PATH
        // moves both.
        webSocketService.sendMessageToConnectedClientsAsJson(status, getPath());
    }

    @Override
    public String getPath() {
        return PATH;
    }
}
