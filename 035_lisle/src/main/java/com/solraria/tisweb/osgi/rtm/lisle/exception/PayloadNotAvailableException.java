/*
 * Checked exception with a fixed message for a missing payload; card insert logs it as a warning.
 */
package com.solraria.tisweb.osgi.rtm.lisle.exception;

public class PayloadNotAvailableException extends Exception {

    private static final String MESSAGE = "Payload does not exist.";

    public PayloadNotAvailableException() {
        super(MESSAGE);
    }
}
