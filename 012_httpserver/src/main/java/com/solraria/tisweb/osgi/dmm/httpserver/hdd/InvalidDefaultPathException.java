/*
 * Unchecked signal that the configured default folder is not an existing directory.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.hdd;

public class InvalidDefaultPathException extends RuntimeException {
    private static final String MESSAGE = "Provided default path is invalid or does not exist.";
    public InvalidDefaultPathException() {
        super(MESSAGE);
    }
}
