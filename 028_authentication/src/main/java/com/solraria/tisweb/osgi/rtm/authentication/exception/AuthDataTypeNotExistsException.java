package com.solraria.tisweb.osgi.rtm.authentication.exception;

/**
 * Exception to be thrown if some interface tried to access an authentication data type that doesn't exist
 */
public class AuthDataTypeNotExistsException extends Exception {

    /**
     * Fixed text, so every instance carries the same message and callers cannot add detail.
     */
    private static final String MESSAGE = "Authentication data type does not exist.";

    public AuthDataTypeNotExistsException() {
        super(MESSAGE);
    }

}
