/*
 * Checked exception thrown when no card service reports the requested card; the card serial number
 * is formatted into the message text.
 */
package com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception;

public class CardNotFoundException extends CardTerminalException {
    private static final String CARD_NOT_FOUND = "Card with the card serial number %s wasn't found.";

    public CardNotFoundException(String cardSerialNumber) {
        super(String.format(CARD_NOT_FOUND, cardSerialNumber));
    }
}
