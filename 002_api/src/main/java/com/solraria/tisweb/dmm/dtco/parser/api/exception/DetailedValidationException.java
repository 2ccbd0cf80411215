/*
 * Carries a machine-readable error code beside the message, so callers can branch on the code
 * rather than parse the message text.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.exception;

import com.solraria.tisweb.dmm.dtco.parser.api.functions.ValidationException;

import lombok.Getter;

/**
 * Validation exception with detailed error code.
 */
public class DetailedValidationException extends ValidationException {

    @Getter
    private final String errorCode;

    public DetailedValidationException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
