/*
 * Checked exception, with or without a message; DataParser throws it when no token line matches.
 */
package com.solraria.tisweb.osgi.rtm.trayicon.exception;

public class TokenNotFoundException extends Exception {

    public TokenNotFoundException(String message) {
        super(message);
    }

    public TokenNotFoundException() {
        super();
    }
}
