package com.solraria.tisweb.osgi.dmm.httpserver.restclient;

/**
 * An upload attempt that timed out or failed in transport; the RetryEnsurer tries it again.
 */
public class RetryException extends RuntimeException {
    /**
     * Unchecked, so it passes through callers without being declared.
     */
    public RetryException(String message) {
        super(message);
    }
}
