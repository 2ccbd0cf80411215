package com.solraria.tisweb.osgi.rtm.cardterminalcommons.api;

import com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception.CardTerminalException;

import javax.smartcardio.CardException;

/**
 * Card operations are addressed by a card id string; implementations answer only for cards in
 * their own devices.
 */
public interface CardDataService {

    /**
     * Reads the ATR of the card.
     *
     * @param cardId card in system.
     * @return card ATR.
     */
    byte[] readATR(String cardId) throws CardTerminalException;

    /**
     * Sends data to card.
     *
     * @param cardId card in system.
     * @param data to be sent.
     * @return device response.
     */
    byte[] sendCommandToDevice(String cardId, byte[] data) throws CardTerminalException, CardException;

    /**
     * Checks if card is present in current device.
     *
     * @param cardId card in system.
     * @return true if card is present, false otherwise.
     */
    boolean isCardPresentInDevice(String cardId);


    /**
     * Clears card state.
     *
     * @param cardId card in system.
     */
    void clearCardState(String cardId);
}
