/*
 * Reads RFID tag ids through the card scanner and the APDU facade, and treats a terminal as RFID
 * when its card answers the RFID read.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core.rfid;

import com.solraria.tisweb.dmm.tacho.cardreader.api.ApduFacade;
import com.solraria.tisweb.dmm.tacho.cardreader.api.CardScanner;
import com.solraria.tisweb.dmm.tacho.cardreader.api.exception.TerminalNotPresentException;
import com.solraria.tisweb.dmm.tacho.cardreader.api.rfid.RfidIdentifier;
import com.solraria.tisweb.dmm.tacho.cardreader.api.rfid.RfidService;

import java.util.Optional;

import javax.smartcardio.CardTerminal;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DefaultRfidService implements RfidService {

	private final CardScanner cardScanner;
	private final ApduFacade apduFacade;

	public Optional<RfidIdentifier> getTagId() throws TerminalNotPresentException {
		return cardScanner.readCard(apduFacade::getRfid).map(RfidIdentifier::new);
	}

	@Override
	public boolean isRfidTerminal(CardTerminal terminal) {
		// Returns false when no card can be taken from the terminal or when getRfid yields
		// nothing, and true only when both give a value.
		return cardScanner.getCardFromTerminal(terminal)
				.map(apduFacade::getRfid)
				.map(Optional::isPresent)
				.orElse(false);
	}

}
