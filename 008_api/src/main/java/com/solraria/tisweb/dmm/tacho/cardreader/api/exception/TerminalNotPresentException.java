/*
 * Checked exception with a fixed message, declared by CardScanner.readCard for the case where no
 * card terminal is available.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api.exception;

@SuppressWarnings("ClassWithoutLogger")
public class TerminalNotPresentException extends Exception {
    private static final String MESSAGE = "No terminal is available";

    public TerminalNotPresentException() {
        super(MESSAGE);
    }
}
