/*
 * Answers WebSocket requests on the card status path. Each incoming frame is classified by its
 * type field, and the matching data is sent as JSON through WebSocketService to the clients on
 * this path: the current card state, the driver identification, or the download key connection
 * state. The lifecycle callbacks start the download key status scheduler when a connection is
 * requested and stop it once no connections remain.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket;

import com.solraria.tisweb.osgi.dmm.httpserver.downloadkey.DownloadKeyStateData;
import com.solraria.tisweb.osgi.dmm.httpserver.downloadkey.DownloadKeyStatusService;
import com.solraria.tisweb.osgi.dmm.httpserver.downloadkey.scheduler.DownloadKeyStatusScheduler;
import com.solraria.tisweb.osgi.dmm.httpserver.smartcard.CardStateData;
import com.solraria.tisweb.osgi.dmm.httpserver.smartcard.TachomatDriverCardReader;
import com.solraria.tisweb.osgi.dmm.httpserver.smartcard.TachomatDriverIdentification;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base.WebSocketService;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.api.MessageParsingService;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.api.WebSocketController;

import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.ServerWebSocket;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

/**
 * DefaultCardStatusWebSocketController
 *
 * <p>Handles incoming sessions on the "/api/v1/card/status" path, which carries card state,
 * driver identification and download key status data.
 */
@Slf4j
@AllArgsConstructor
public class DefaultCardStatusWebSocketController implements WebSocketController {

  /**
   * Also used by DefaultTerminalStateChangedListener to push card state changes to the same path.
   */
  public static final String PATH = "/api/v1/card/status";

  /**
   * Sent when the reader returns no driver identification. The code is already lowercase and
   * hyphenated, so getErrorCode leaves it unchanged.
   */
  private static final String DRIVER_CARD_ERROR_CODE = "could-not-read-driver-card";
  private static final String DRIVER_CARD_ERROR_MESSAGE =
      "Couldn't read driver card. Please try again.";

  private final TachomatDriverCardReader tachomatDriverCardReader;
  private final WebSocketService webSocketService;
  private final MessageParsingService messageParsingService;
  private final DownloadKeyStatusService downloadKeyStatusService;
  private final DownloadKeyStatusScheduler downloadKeyStatusScheduler;

  @Override
  public void handleConnection(ServerWebSocket serverWebSocket) {
    // Replies are not written back to this socket directly; sendMessage sends them through
    // WebSocketService for the whole path.
    serverWebSocket.handler(this::handleData);
  }

  @Override
  public String getPath() {
    return PATH;
  }

  @Override
  public void receivedConnectionRequest() {
    // Starts the download key status job each time a client asks to connect.
    downloadKeyStatusScheduler.scheduleJob();
  }

  @Override
  public void noMoreActiveConnections() {
    // Stops the job once the last connection on this path has gone.
    downloadKeyStatusScheduler.stop();
  }

  /**
   * Compares the parsed type with the type names registered for each data class in
   * CLASS_NAME_TO_TYPE_MAP. The parser returns an empty string for malformed or untyped frames,
   * and these are dropped silently. Any other unmatched type is only logged.
   */
  public void handleData(Buffer buffer) {
    String dataType = messageParsingService.getMessageType(buffer);

    if (dataType.equals(
        WebSocketMessageSerialization.CLASS_NAME_TO_TYPE_MAP.get(CardStateData.class.getName()))) {
      sendMessage(tachomatDriverCardReader.getCardStateData());
    } else if (dataType.equals(
        WebSocketMessageSerialization.CLASS_NAME_TO_TYPE_MAP.get(
            TachomatDriverIdentification.class.getName()))) {
      sendDriverInformation();
    } else if (dataType.equals(
        WebSocketMessageSerialization.CLASS_NAME_TO_TYPE_MAP.get(
            DownloadKeyStateData.class.getName()))) {
      sendMessage(new DownloadKeyStateData(downloadKeyStatusService.getIsDlkConnected().get()));
    } else if (StringUtils.isNotEmpty(dataType)) {
      log.warn("Unexpected message type {}.", dataType);
    }
  }

  /**
   * If the reader has no identification, the fixed could-not-read-driver-card error is sent. If
   * the reader throws, the error is built from the exception, so its code comes from the exception
   * message.
   */
  private void sendDriverInformation() {
    try {
      Optional<TachomatDriverIdentification> driverIdentification =
          tachomatDriverCardReader.getDriverIdentification();
      if (driverIdentification.isPresent()) {
        sendMessage(driverIdentification.get());
      } else {
        ErrorWebSocketMessage error =
            DefaultErrorWebSocketMessage.errorMessageBuilder(
                DRIVER_CARD_ERROR_CODE, DRIVER_CARD_ERROR_MESSAGE);
        sendMessage(error);
      }
    } catch (Exception e) {
      sendMessage(DefaultErrorWebSocketMessage.errorMessageBuilder(e));
    }
  }

  /**
   * Every outgoing message is sent under this controller's path.
   */
  private void sendMessage(WebSocketMessage message) {
    webSocketService.sendMessageToConnectedClientsAsJson(message, getPath());
  }
}
