/*
 * Builds card reader error log text: getErrorMessage("timeout") on CARD_READER_NATIVE_EXCEPTION
 * yields "Error occurred in card reader. Type: Native exception. Message: timeout."
 */
package com.solraria.tisweb.osgi.rtm.cardreader.enums;

public enum CardReaderErrorMessage {
    CARD_READER_NATIVE_EXCEPTION("Native exception");

    private static final String TEMPLATE = "Error occurred in card reader. Type: %s. Message: %s.";

    private String type;

    public String getErrorMessage(String message) {
        return String.format(TEMPLATE, type, message);
    }

    public String getType() {
        return type;
    }

    CardReaderErrorMessage(String type) {
        this.type = type;
    }
}
