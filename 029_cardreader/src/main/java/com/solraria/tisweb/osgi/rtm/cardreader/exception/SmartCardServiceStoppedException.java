/*
 * Checked exception with a fixed message, standing for a smart card IO service stopped failure.
 */
package com.solraria.tisweb.osgi.rtm.cardreader.exception;

public class SmartCardServiceStoppedException extends Exception {

    private static final String MESSAGE = "Smart Card IO api reports SERVICE STOPPED exception.";

    public SmartCardServiceStoppedException() {
        super(MESSAGE);
    }
}
