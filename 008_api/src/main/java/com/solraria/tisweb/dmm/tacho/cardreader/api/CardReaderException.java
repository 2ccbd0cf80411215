package com.solraria.tisweb.dmm.tacho.cardreader.api;

/**
 * Raised when the card cannot be read.
 */
public class CardReaderException extends Exception {
    public CardReaderException(String errorMessage) {
        super(errorMessage);
    }

    public CardReaderException(String errorMessage, Throwable error) {
        super(errorMessage, error);
    }
}
