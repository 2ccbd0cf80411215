/*
 * RFID reading contract: getTagId wraps a tag id in Optional and may throw
 * TerminalNotPresentException, while isRfidTerminal classifies a terminal.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api.rfid;

import com.solraria.tisweb.dmm.tacho.cardreader.api.exception.TerminalNotPresentException;

import java.util.Optional;

import javax.smartcardio.CardTerminal;

public interface RfidService {
    Optional<RfidIdentifier> getTagId() throws TerminalNotPresentException;

    boolean isRfidTerminal(CardTerminal terminal);

}
