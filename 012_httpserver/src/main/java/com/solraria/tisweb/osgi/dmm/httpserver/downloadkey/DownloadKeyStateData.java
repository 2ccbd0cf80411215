/*
 * WebSocket payload that carries only whether a download key is connected, built by the status
 * service when that state changes.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.downloadkey;

import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.DefaultWebSocketMessage;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@AllArgsConstructor
@Getter
@ToString
public class DownloadKeyStateData extends DefaultWebSocketMessage {

    private boolean dlkConnected;
}
