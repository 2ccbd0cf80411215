/*
 * Contract for watching card terminals: register listeners per terminal, then start and stop
 * observation.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api.observer;

public interface SmartCardTerminalObserver {

    void addListener(TerminalDetails terminalDetails, TerminalStateChangeListener terminalStateChangeListener);

    void start();

    void stop();
}
