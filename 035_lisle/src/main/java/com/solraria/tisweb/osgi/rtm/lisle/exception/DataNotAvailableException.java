/*
 * Checked exception with a fixed message, signalling that waiting for data from the device timed
 * out.
 */
package com.solraria.tisweb.osgi.rtm.lisle.exception;

public class DataNotAvailableException extends Exception {

    private static final String DATA_NOT_FOUND = "Timeout occurs in waiting for data to come from device.";

    public DataNotAvailableException() {
        super(DATA_NOT_FOUND);
    }

}
