/*
 * Classification of a card terminal, carried by each TerminalStateChange.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api.observer;

public enum TerminalType {
    UNKNOWN,
    CARD,
    RFID;
}
