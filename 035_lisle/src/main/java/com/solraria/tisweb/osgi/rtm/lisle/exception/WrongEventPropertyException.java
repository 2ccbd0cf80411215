/*
 * Checked exception thrown when a diode event carries neither a card position nor a serial number.
 */
package com.solraria.tisweb.osgi.rtm.lisle.exception;

public class WrongEventPropertyException extends Exception {

    private static final String MESSAGE = "Received event does not contain correct properties.";

    public WrongEventPropertyException() {
        super(MESSAGE);
    }

}
