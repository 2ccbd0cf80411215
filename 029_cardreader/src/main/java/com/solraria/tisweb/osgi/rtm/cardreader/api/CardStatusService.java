package com.solraria.tisweb.osgi.rtm.cardreader.api;

import com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception.CardNotFoundException;

import javax.smartcardio.Card;

/**
 * Tracks connected cards by extended serial number and reports connects and disconnects to the
 * common status service.
 */
public interface CardStatusService {

    /**
     * Compares card status between previous and current status and call update services for card reader.
     */
    void updateCardsStatus();

    /**
     * Returns the card only while it is tracked under this serial number; otherwise throws
     * CardNotFoundException.
     */
    Card getCard(String extendedSerialNumber) throws CardNotFoundException;

    /**
     * Stops tracking the card, reports it disconnected and resets it, even if the serial number
     * was not tracked.
     */
    void reset(String extendedSerialNumber);
}
