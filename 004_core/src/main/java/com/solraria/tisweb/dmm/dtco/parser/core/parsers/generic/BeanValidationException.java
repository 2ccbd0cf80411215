package com.solraria.tisweb.dmm.dtco.parser.core.parsers.generic;

/**
 * Runtime exception thrown when a data field definition verification fails. That is when the
 * definition template has a wrong definition within the model
 */
public class BeanValidationException extends RuntimeException {
    /**
     * Unchecked, so it passes through verify without being declared and is not turned into a
     * RuntimeDataParsingException.
     */
    public BeanValidationException(String message) {
        super(message);
    }
}
