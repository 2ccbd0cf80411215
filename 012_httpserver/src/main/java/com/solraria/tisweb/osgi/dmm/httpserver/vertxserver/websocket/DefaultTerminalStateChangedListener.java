/*
 * Reacts to terminal state changes by updating the card reader's state and sending the resulting
 * message as JSON to clients on the card status path.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket;

import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.TerminalStateChange;
import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.TerminalStateChangeListener;
import com.solraria.tisweb.osgi.dmm.httpserver.smartcard.TachomatDriverCardReader;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base.WebSocketService;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.Excepion.CardStateNotRecognizedException;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class DefaultTerminalStateChangedListener implements TerminalStateChangeListener {

  private final WebSocketService webSocketService;
  private final TachomatDriverCardReader tachomatDriverCardReader;

  @Override
  public void terminalStateChanged(TerminalStateChange terminalStateChange) {
    // setActualCardState both applies the change and returns the message to send. An unrecognized
    // state is logged as a warning and nothing is sent, while any other exception propagates to
    // the caller.
    try {
      webSocketService.sendMessageToConnectedClientsAsJson(
          tachomatDriverCardReader.setActualCardState(terminalStateChange),
          DefaultCardStatusWebSocketController.PATH
      );
    } catch (CardStateNotRecognizedException e) {
      log.warn("Cannot send card state data. {}", e.getMessage());
    }
  }
}
