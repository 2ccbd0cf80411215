/*
 * Terminal-not-found exception with a fixed disconnection message. The card-insert handler catches
 * it and only logs a warning, without any port reset.
 */
package com.solraria.tisweb.osgi.rtm.lisle.exception;

import com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception.CardTerminalNotFoundException;

public class LisleNotFoundException extends CardTerminalNotFoundException {

    private static final String LISLE_NOT_FOUND_MESSAGE = "Writing failed. Lisle device is disconnected.";

    public LisleNotFoundException() {
        super(LISLE_NOT_FOUND_MESSAGE);
    }

}
