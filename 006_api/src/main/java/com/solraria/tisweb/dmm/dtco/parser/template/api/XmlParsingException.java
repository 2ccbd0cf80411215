/*
 * Checked exception for template reading failures, with or without an underlying cause.
 */
package com.solraria.tisweb.dmm.dtco.parser.template.api;

/**
 * A template could not be read.
 */
public class XmlParsingException extends Exception {

    public XmlParsingException(String message) {
        super(message);
    }

    public XmlParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
