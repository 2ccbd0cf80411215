/*
 * Runs a ReadCardFunction against a card found in a terminal and declares
 * TerminalNotPresentException for the case where no terminal is available. getCardFromTerminal
 * wraps one terminal's card as an AutoCloseableCard, or returns empty.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api;

import com.solraria.tisweb.dmm.tacho.cardreader.api.exception.TerminalNotPresentException;

import java.util.Optional;

import javax.smartcardio.CardTerminal;

public interface CardScanner {
    <T> Optional<T> readCard(ReadCardFunction<T> readCard) throws TerminalNotPresentException;

    Optional<AutoCloseableCard> getCardFromTerminal(CardTerminal cardTerminal);
}
