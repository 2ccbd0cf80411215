/*
 * Checked exception with a fixed message, raised when registered service IDs cannot be retrieved.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.api.exception;

public class CheckServiceException extends Exception {

    private static final String MESSAGE = "Failed to retrieve registered service ids.";

    public CheckServiceException() {
        super(MESSAGE);
    }
}
