package com.solraria.tisweb.dmm.dtco.parser.api;

/**
 * Exception thrown by a {@link DtcoDataParser} if anything goes wrong during parsing.
 */
public class DtcoException extends Exception {

    public DtcoException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying cause so callers can inspect the original parsing failure.
     */
    public DtcoException(String message, Throwable exception) {
        super(message, exception);
    }
}
