/*
 * Fans CardDataService calls out to a list of delegate services, so that callers see them as one
 * pool of devices. Reads and sends go to the first delegate, in list order, that reports the card
 * present, and throw CardNotFoundException when no delegate does. The presence check returns true
 * if any delegate has the card, while clearing state reaches every delegate that has it.
 */
package com.solraria.tisweb.osgi.rtm.cardterminalcommons.service;

import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.CardDataService;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception.CardNotFoundException;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception.CardTerminalException;

import java.util.List;

import javax.smartcardio.CardException;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class CompositeCardDataService implements CardDataService {

    private static final Logger log = LoggerFactory.getLogger(CompositeCardDataService.class);

    /**
     * Delegates in priority order: for reads and sends the first match wins, so the order decides
     * which device answers when a card appears in several.
     */
    private final List<CardDataService> cardDataServices;

    @Override
    public byte[] readATR(String cardId) throws CardTerminalException {
        for (CardDataService s : cardDataServices) {
            if (s.isCardPresentInDevice(cardId)) {
                return s.readATR(cardId);
            }
        }
        throw new CardNotFoundException(cardId);
    }

    @Override
    public byte[] sendCommandToDevice(String cardId, byte[] data) throws CardTerminalException, CardException {
        for (CardDataService s : cardDataServices) {
            if (s.isCardPresentInDevice(cardId)) {
                return s.sendCommandToDevice(cardId, data);
            }
        }
        throw new CardNotFoundException(cardId);
    }

    @Override
    public boolean isCardPresentInDevice(String cardId) {
        return cardDataServices.stream()
                .anyMatch(c -> c.isCardPresentInDevice(cardId));
    }

    @Override
    public void clearCardState(String extendedSerialNumber) {
        // Unlike read and send, this does not stop at the first match, and an absent card is a
        // silent no-op.
        cardDataServices.stream().filter(s -> s.isCardPresentInDevice(extendedSerialNumber))
                .forEach(s -> s.clearCardState(extendedSerialNumber));
    }
}
