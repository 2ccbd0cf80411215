/*
 * Gives callers access to a card by its id, resolving each id through the status service's tracked
 * cards. readATR returns the card's answer-to-reset bytes, and sendCommandToDevice sends one APDU
 * over the basic channel and returns the response bytes. isCardPresentInDevice turns a lookup miss
 * into false instead of an exception. clearCardState delegates to the status service reset, which
 * drops the card from tracking.
 */
package com.solraria.tisweb.osgi.rtm.cardreader.service;

import com.solraria.tisweb.osgi.rtm.cardreader.api.CardStatusService;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.CardDataService;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception.CardNotFoundException;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardReaderCardDataService implements CardDataService {

    private static final Logger log = LoggerFactory.getLogger(CardReaderCardDataService.class);

    private final CardStatusService cardStatusService;

    @Override
    public byte[] readATR(String cardId) throws CardNotFoundException {
        Card card = cardStatusService.getCard(cardId);
        ATR atr = card.getATR();
        return atr.getBytes();
    }

    @Override
    public byte[] sendCommandToDevice(String cardId, byte[] data) throws CardNotFoundException, CardException {
        Card card = cardStatusService.getCard(cardId);
        // The returned bytes end with the two status word bytes of the response APDU.
        ResponseAPDU response = card.getBasicChannel().transmit(new CommandAPDU(data));
        return response.getBytes();
    }

    @Override
    public boolean isCardPresentInDevice(String cardId) {
        try {
            cardStatusService.getCard(cardId);
            return true;
        }
        catch (CardNotFoundException e) {
            return false;
        }
    }

    @Override
    public void clearCardState(String extendedSerialNumber) {
        cardStatusService.reset(extendedSerialNumber);
    }

    public CardReaderCardDataService(CardStatusService cardStatusService) {
        this.cardStatusService = cardStatusService;
    }
}
