/*
 * Unchecked counterpart for parsing failures, so it can be thrown from methods that declare no
 * checked exceptions.
 */
package com.solraria.tisweb.dmm.dtco.parser.core;

/**
 * Unchecked exception for data parsing errors.
 */
public class RuntimeDataParsingException extends RuntimeException {

    public RuntimeDataParsingException(String message) {
        super(message);
    }

    public RuntimeDataParsingException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * With only a cause, RuntimeException sets the message to the cause's toString, or to null
     * when the cause is null.
     */
    public RuntimeDataParsingException(Throwable cause) {
        super(cause);
    }
}
