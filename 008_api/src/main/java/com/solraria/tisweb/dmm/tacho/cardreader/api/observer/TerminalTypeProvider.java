/*
 * Strategy that maps a javax.smartcardio terminal to a TerminalType.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api.observer;

import javax.smartcardio.CardTerminal;

public interface TerminalTypeProvider {
    TerminalType getType (CardTerminal terminal);
}
