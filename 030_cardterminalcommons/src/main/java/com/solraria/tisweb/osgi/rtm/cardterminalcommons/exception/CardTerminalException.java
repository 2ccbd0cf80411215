/*
 * Checked base exception for card terminal failures, which the read, write, terminal-not-found and
 * card-not-found exceptions extend.
 */
package com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception;

public class CardTerminalException extends Exception {

    public CardTerminalException(String message) {
        super(message);
    }

    public CardTerminalException() {
        super();
    }
}
