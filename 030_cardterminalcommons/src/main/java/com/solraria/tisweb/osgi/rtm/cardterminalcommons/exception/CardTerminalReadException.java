/*
 * Checked card terminal exception for read failures that carries only a message.
 */
package com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception;

public class CardTerminalReadException extends CardTerminalException {
    public CardTerminalReadException(String s) {
        super(s);
    }
}
