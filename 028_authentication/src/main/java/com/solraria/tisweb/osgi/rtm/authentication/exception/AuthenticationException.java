/*
 * Carries an AuthenticationMessage alongside a normal checked exception message, so callers can
 * react to the message value rather than parse the text.
 */
package com.solraria.tisweb.osgi.rtm.authentication.exception;

import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationMessage;

public class AuthenticationException extends Exception {

    private final AuthenticationMessage authenticationMessage;

    public AuthenticationException(String msg, AuthenticationMessage authenticationMessage) {
        super(msg);
        this.authenticationMessage = authenticationMessage;
    }

    /**
     * The text comes from getFormattedMessage, so a null message fails here with a
     * NullPointerException.
     */
    public AuthenticationException(AuthenticationMessage authenticationMessage) {
        super(authenticationMessage.getFormattedMessage());
        this.authenticationMessage = authenticationMessage;
    }

    public AuthenticationMessage getAuthenticationMessage() {
        return authenticationMessage;
    }
}
