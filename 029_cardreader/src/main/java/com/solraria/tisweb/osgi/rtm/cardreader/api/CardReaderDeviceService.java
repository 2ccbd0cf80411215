package com.solraria.tisweb.osgi.rtm.cardreader.api;

import java.util.List;

import javax.smartcardio.Card;

/**
 * Lists cards from every terminal that reports a card present; terminals that fail to connect are
 * left out.
 */
public interface CardReaderDeviceService {

    /**
     * Gathers and returns all cards from all terminal (fulfilled terminals), if no cards were found returns empty list.
     */
    List<Card> getAllCardsInserted();
}
