/*
 * Offers constructors for a message, a cause or both, so a lower-level exception can be wrapped
 * without losing its stack trace.
 */
package com.solraria.tisweb.dmm.dtco.parser.core;

/**
 * Checked exception for data parsing errors.
 */
public class DataParsingException extends Exception {

    public DataParsingException(String message) {
        super(message);
    }

    public DataParsingException(String message, Throwable cause) {
        super(message, cause);
    }

    public DataParsingException(Throwable cause) {
        super(cause);
    }
}
