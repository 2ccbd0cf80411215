/*
 * Declares the card tracking contract: finding a card's position by extended serial number,
 * listing occupied positions, reacting to a card inserted or removed at a position, and dropping
 * cards tied to a named device. Insert handling is the only call here that declares device read,
 * write and payload failures.
 */
package com.solraria.tisweb.osgi.rtm.lisle.api;

import com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception.CardNotFoundException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleNotFoundException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleReadException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleWriteException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.PayloadNotAvailableException;
import com.solraria.tisweb.osgi.rtm.lisle.model.CardPosition;

import java.util.Set;

public interface CardStatusService {

    /**
     * Declares CardNotFoundException for a serial number with no known position.
     */
    CardPosition getCardPosition(String extendedSerialNumber) throws CardNotFoundException;

    Set<CardPosition> getOccupiedPositions();

    void handleCardInsert(final CardPosition cardPosition) throws LisleWriteException, LisleNotFoundException, LisleReadException, PayloadNotAvailableException;

    void handleCardRemove(final CardPosition cardPosition);

    void removeCardsAssociatedWithGivenDevice(String deviceName);
}
