/*
 * Checked card terminal exception for write failures that carries only a message.
 */
package com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception;

public class CardTerminalWriteException extends CardTerminalException{
    public CardTerminalWriteException(String s) {
        super(s);
    }
}
