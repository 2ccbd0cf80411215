package com.solraria.tisweb.dmm.dtco.parser.core.security.verification;

/**
 * A certificate or signature could not be verified.
 */
public class VerificationException extends Exception {

    public VerificationException(String message) {
        super(message);
    }
}
