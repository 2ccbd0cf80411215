/*
 * Tracks whether a download key is connected and pushes a WebSocket message to connected clients
 * only when that state changes. It is polled from outside, by the scheduled status job.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.downloadkey;

import com.solraria.tisweb.osgi.dmm.device.api.key.DownloadKeyService;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base.WebSocketService;

import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class DownloadKeyStatusService {

    private final DownloadKeyService downloadKeyService;

    private final WebSocketService webSocketService;

    @Getter
    private final AtomicBoolean isDlkConnected = new AtomicBoolean(false);

    public void updateDownloadKeyStatus() {
        // getAndSet returns the previous value and the following get reads the new one, so the two
        // differ only on a transition; for example, a previous false and a current true gives
        // false != true, which logs CONNECTED and sends the message.
        if (isDlkConnected.getAndSet(downloadKeyService.isDlkConnected()) != isDlkConnected.get()) {
            log.info("Download Key status has changed to: {}.", DownloadKeyStatus.getDlkStatus(getIsDlkConnected().get()));
            webSocketService.sendMessageToConnectedClientsAsJson(new DownloadKeyStateData(isDlkConnected.get()), "/api/v1/card/status");
        }
    }
}
