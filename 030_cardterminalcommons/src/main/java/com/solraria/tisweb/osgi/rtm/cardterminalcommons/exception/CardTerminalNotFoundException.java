/*
 * Checked exception for a missing card terminal; the no-argument constructor uses a fixed default
 * message, while the other constructor takes the caller's text.
 */
package com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception;

public class CardTerminalNotFoundException extends CardTerminalException {

    private static final String MESSAGE = "No card terminals found.";

    public CardTerminalNotFoundException() {
        super(MESSAGE);
    }

    public CardTerminalNotFoundException(String message) {
        super(message);
    }
}
