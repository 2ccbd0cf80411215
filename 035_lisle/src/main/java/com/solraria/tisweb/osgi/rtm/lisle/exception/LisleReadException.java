/*
 * Card-terminal read exception with a default message. The protected constructor lets subclasses
 * such as the message-format exception supply their own text while still being caught as read
 * failures.
 */
package com.solraria.tisweb.osgi.rtm.lisle.exception;

import com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception.CardTerminalReadException;

public class LisleReadException extends CardTerminalReadException {

    private static final String MESSAGE = "An error occurred while reading data from LISLE.";

    public LisleReadException() {
        super(MESSAGE);
    }

    protected LisleReadException(String message) {
        super(message);
    }
}
