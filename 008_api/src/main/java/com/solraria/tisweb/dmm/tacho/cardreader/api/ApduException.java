package com.solraria.tisweb.dmm.tacho.cardreader.api;

/**
 * Raised when an APDU cannot be exchanged with the card. The error code carries the PC/SC code
 * of the failure when known (0x45D is an I/O device error), otherwise 0.
 */
public class ApduException extends Exception {
    private final int errorCode;

    public ApduException(String errorMessage, Throwable error) {
        this(errorMessage, 0, error);
    }

    public ApduException(String errorMessage, int errorCode, Throwable error) {
        super(errorMessage, error);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
