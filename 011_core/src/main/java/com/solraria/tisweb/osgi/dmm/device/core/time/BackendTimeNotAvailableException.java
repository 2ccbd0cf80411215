package com.solraria.tisweb.osgi.dmm.device.core.time;

/**
 * Thrown when backend time is requested but no backend time is available.
 */
public class BackendTimeNotAvailableException extends RuntimeException {

    private static final String MESSAGE = "Backend time not available.";

    /**
     * Unchecked, so getNow callers need not declare it; the message is always the same.
     */
    public BackendTimeNotAvailableException() {
        super(MESSAGE);
    }

}
