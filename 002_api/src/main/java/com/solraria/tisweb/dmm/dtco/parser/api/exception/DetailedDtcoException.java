package com.solraria.tisweb.dmm.dtco.parser.api.exception;

import com.solraria.tisweb.dmm.dtco.parser.api.DtcoException;

import lombok.Getter;

/**
 * Parsing exception with detailed error code.
 */
public class DetailedDtcoException extends DtcoException {

    @Getter
    private final String errorCode;

    /**
     * @param message  error message
     * @param throwable optional root cause of the exception
     * @param errorCode detailed error code
     */
    public DetailedDtcoException(String message, Throwable throwable, String errorCode) {
        // The error code is kept apart from the message so callers can branch on it; throwable may
        // be null.
        super(message, throwable);
        this.errorCode = errorCode;
    }
}
