/*
 * Card-terminal write exception with a fixed message. On card insert it triggers a port reset,
 * just as a read error does.
 */
package com.solraria.tisweb.osgi.rtm.lisle.exception;

import com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception.CardTerminalWriteException;

public class LisleWriteException extends CardTerminalWriteException {

    private static final String MESSAGE = "An error occurred while writing data to LISLE.";

    public LisleWriteException() {
        super(MESSAGE);
    }

}
