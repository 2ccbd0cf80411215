/*
 * Extends the parsing exception with an error code string, so callers can sort failures into
 * categories such as the constants defined in ParsingErrorCodes.
 */
package com.solraria.tisweb.dmm.dtco.parser.core;

import lombok.Getter;

/**
 * {@link DataParsingException} carrying an additional error code.
 */
public class DetailedDataParsingException extends DataParsingException {

    @Getter
    private final String errorCode;

    public DetailedDataParsingException(String message, Throwable throwable, String errorCode) {
        super(message, throwable);
        this.errorCode = errorCode;
    }

    public DetailedDataParsingException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * Copies the code from the wrapped exception, so rethrowing with a new message keeps the
     * original category.
     */
    public DetailedDataParsingException(String message, DetailedDataParsingException detailedDataParsingException) {
        super(message, detailedDataParsingException);
        this.errorCode = detailedDataParsingException.getErrorCode();
    }
}
