/*
 * Websocket endpoint on the file-upload status path that pushes FileUploadStatus messages to
 * clients. Incoming frames are only logged, and the connection-request and no-more-connections
 * callbacks do nothing. sendMessage delegates to WebSocketService, which sends the status as JSON
 * to clients connected on this path.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.file.upload;

import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base.WebSocketService;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.api.WebSocketController;

import io.vertx.core.http.ServerWebSocket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUploadWebSocketController implements WebSocketController {

    private static final Logger log = LoggerFactory.getLogger(FileUploadWebSocketController.class);

    private static final String PATH ="/api/v1/file-upload/status";

    private WebSocketService webSocketService;

    @Override
    public void receivedConnectionRequest() {
    }

    @Override
    public void handleConnection(ServerWebSocket serverWebSocket) {
        // The handler runs for each incoming data frame, logging "Accepted connection" each time
        // and ignoring the frame's content.
        serverWebSocket.handler(data -> {log.info("Accepted connection");
        });
    }

    @Override
    public void noMoreActiveConnections() {
    }

    /**
     * Called from executor threads by FileUploadTask, once per finished upload.
     */
    public void sendMessage(final FileUploadStatus status) {
        webSocketService.sendMessageToConnectedClientsAsJson(status, getPath());
    }


    @Override
    public String getPath() {
        return PATH;
    }

    public FileUploadWebSocketController(WebSocketService webSocketService) {
        this.webSocketService = webSocketService;
    }
}
