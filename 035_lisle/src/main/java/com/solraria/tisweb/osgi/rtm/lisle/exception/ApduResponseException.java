/*
 * Card-terminal exception for APDU responses; the protected constructor lets only subclasses or
 * same-package code create it.
 */
package com.solraria.tisweb.osgi.rtm.lisle.exception;

import com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception.CardTerminalException;

public class ApduResponseException extends CardTerminalException {

    protected ApduResponseException(String message) {
        super(message);
    }

}
