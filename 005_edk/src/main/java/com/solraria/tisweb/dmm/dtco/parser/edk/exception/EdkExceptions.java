package com.solraria.tisweb.dmm.dtco.parser.edk.exception;

/**
 * The EdkExceptions class represents exceptions related to EDK file parsing.
 */
public class EdkExceptions extends Exception {

    public EdkExceptions(String message) {
        super(message);
    }

    /**
     * Used by the parser to keep the original failure as the cause.
     */
    public EdkExceptions(String message, Throwable cause) {
        super(message, cause);
    }
}
