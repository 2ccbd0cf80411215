/*
 * Checked exception with a fixed message, raised when the required smart card IO library cannot be
 * found.
 */
package com.solraria.tisweb.osgi.rtm.cardreader.exception;

public class SmartCardIoLibraryNotFoundException extends Exception {

    private static final String MSG = "Required smart card io library for linux os has not been found.";

    public SmartCardIoLibraryNotFoundException() {
        super(MSG);
    }
}
