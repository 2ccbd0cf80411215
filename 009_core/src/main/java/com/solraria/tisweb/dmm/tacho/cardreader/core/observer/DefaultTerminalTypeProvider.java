/*
 * Classifies a card terminal as RFID when the RFID service recognises it, and as a plain card
 * terminal otherwise.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core.observer;

import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.TerminalType;
import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.TerminalTypeProvider;
import com.solraria.tisweb.dmm.tacho.cardreader.api.rfid.RfidService;

import javax.smartcardio.CardTerminal;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DefaultTerminalTypeProvider implements TerminalTypeProvider {

	private final RfidService rfidService;

	@Override
	public TerminalType getType(CardTerminal terminal) {
		if (rfidService.isRfidTerminal(terminal)) {
			return TerminalType.RFID;
		} else {
			// This is the fallback for every terminal that the RFID service does not report as
			// RFID.
			return TerminalType.CARD;
		}
	}

}
