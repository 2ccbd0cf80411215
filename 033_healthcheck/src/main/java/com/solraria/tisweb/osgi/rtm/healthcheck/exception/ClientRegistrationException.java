package com.solraria.tisweb.osgi.rtm.healthcheck.exception;

/**
 * Exception thrown when there is client registration problem
 */
public class ClientRegistrationException extends Exception {

    private static final String MESSAGE = "Cannot register client";

    /**
     * Always carries the same fixed message, so callers cannot tell why registration failed.
     */
    public ClientRegistrationException() {
        super(MESSAGE);
    }
}
