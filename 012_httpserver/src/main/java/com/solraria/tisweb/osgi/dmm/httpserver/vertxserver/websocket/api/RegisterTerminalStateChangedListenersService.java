/*
 * Registers a listener to be notified when card terminals reach any of the given terminal states.
 * Registration may fail with an IOException.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.api;

import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.TerminalStateChangeListener;

import java.io.IOException;
import java.util.List;

import javax.smartcardio.CardTerminals;

public interface RegisterTerminalStateChangedListenersService {

    void registerListener(TerminalStateChangeListener terminalStateChangeListener, List<CardTerminals.State> observedStates) throws IOException;
}
