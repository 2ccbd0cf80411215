/*
 * Carries a card reader's inserted flag and terminal type as a web socket message; Lombok supplies
 * getters, toString and a constructor taking both fields in order.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.smartcard;

import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.TerminalType;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.DefaultWebSocketMessage;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@ToString
@Getter
@AllArgsConstructor
public class CardStateData extends DefaultWebSocketMessage {
    private boolean isCardPresent;
    private TerminalType type;
}
