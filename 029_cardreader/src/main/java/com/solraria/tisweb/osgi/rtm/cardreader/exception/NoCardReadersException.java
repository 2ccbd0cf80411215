/*
 * Checked exception with a fixed message, signalling that no standard card readers were found.
 */
package com.solraria.tisweb.osgi.rtm.cardreader.exception;

public class NoCardReadersException extends Exception {

    private static final String MESSAGE = "Standard card readers not found.";

    public NoCardReadersException() {
        super(MESSAGE);
    }
}
