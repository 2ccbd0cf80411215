package com.solraria.tisweb.dmm.dtco.parser.api.functions;

/**
 * Exception thrown when some assumption about data is not fulfilled.
 */
public class ValidationException extends Exception {

    /**
     * Checked and message-only, so callers must declare or catch it.
     */
    public ValidationException(String message) {
        super(message);
    }
}
