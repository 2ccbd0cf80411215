/*
 * Callback through which an observer delivers terminal state changes.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api.observer;

public interface TerminalStateChangeListener {

    void terminalStateChanged(TerminalStateChange change);

}
