/*
 * Read exception with a fixed message for incomplete data, so it is caught wherever
 * LisleReadException is handled.
 */
package com.solraria.tisweb.osgi.rtm.lisle.exception;

public class LisleMessageFormatException extends LisleReadException {

    private static final String MESSAGE = "An error occurred while reading data. Data from LISLE device is incomplete.";

    public LisleMessageFormatException() {
        super(MESSAGE);
    }

}
