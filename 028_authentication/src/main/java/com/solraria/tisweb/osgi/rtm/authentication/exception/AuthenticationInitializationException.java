/*
 * Checked exception for a failed authentication start-up; the no-argument form uses a fixed
 * default text, and the other takes the caller's text.
 */
package com.solraria.tisweb.osgi.rtm.authentication.exception;

public class AuthenticationInitializationException extends Exception {

    private static final String MSG = "Authentication cannot be started.";

    public AuthenticationInitializationException() {
        super(MSG);
    }

    public AuthenticationInitializationException(String message) {
        super(message);
    }
    
}
