/*
 * Finds the smart cards currently inserted in the terminals reported by the default
 * javax.smartcardio terminal factory, and answers whether any card is present. getAllCardsInserted
 * lists the terminals, keeps those that report a card, connects to each with the T=1 protocol and
 * returns those connections. isAnyDeviceConnected is true exactly when that list is non-empty. A
 * CardException at any step is logged and gives an empty or skipped result instead of propagating.
 */
package com.solraria.tisweb.osgi.rtm.cardreader.device;

import com.solraria.tisweb.osgi.rtm.cardreader.api.CardReaderDeviceService;
import com.solraria.tisweb.osgi.rtm.cardreader.enums.CardReaderErrorMessage;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.CardDeviceConnectionStatusService;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardReaderCardDeviceConnectionStatusService implements CardDeviceConnectionStatusService, CardReaderDeviceService {

	private static final Logger log = LoggerFactory.getLogger(CardReaderCardDeviceConnectionStatusService.class);
	/**
	 * Protocol passed to CardTerminal.connect; a card that fails to connect with it is left out of
	 * the result.
	 */
	private static final String CARD_PROTOCOL = "T=1";

	/**
	 * Check if any card present on card readers.
	 *
	 * @return <code>true</code> in case any card available otherwise <code>false</code>
	 */
	@Override
	public boolean isAnyDeviceConnected() {
		return !getAllCardsInserted().isEmpty();
	}

	/**
	 * Extract all connected card from all terminals.
	 *
	 * @return List of inserted cards
	 */
	@Override
	public List<Card> getAllCardsInserted() {
		// A terminal can drop out at either filter, so the result may be shorter than the terminal
		// list: three terminals, one empty and one failing to connect, yield one card.
		return getAllTerminals().stream()
				.filter(this::isCardAvailable)
				.map(this::getCard)
				.filter(Optional::isPresent)
				.map(Optional::get)
				.collect(Collectors.toList());
	}

	private List<CardTerminal> getAllTerminals() {
		TerminalFactory factory = TerminalFactory.getDefault();

		try {
			return factory.terminals().list();
		}
		catch (CardException e) {
			logNativeErrors(e);
			// An empty list on failure means callers see no cards rather than an exception.
			return Collections.emptyList();
		}
	}

	private Optional<Card> getCard(CardTerminal terminal) {
		try {
			return Optional.of(terminal.connect(CARD_PROTOCOL));
		}
		catch (CardException e) {
			logNativeErrors(e);
			return Optional.empty();
		}
	}

	private boolean isCardAvailable(CardTerminal terminal) {
		if (terminal == null) {
			return false;
		}

		try {
			return terminal.isCardPresent();
		}
		catch (CardException e) {
			logNativeErrors(e);
			return false;
		}
	}

	private void logNativeErrors(Exception e) {
		// Logs the wrapped cause's message at error level and the full exception only at debug
		// level.
		Exception exc = (Exception) e.getCause();
		log.error(CardReaderErrorMessage.CARD_READER_NATIVE_EXCEPTION.getErrorMessage(exc.getLocalizedMessage()));
		log.debug(e.getLocalizedMessage(), e);
	}
}
