/*
 * Unchecked, package-private exception for key storage failures, with or without a wrapped cause.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.security;

class SecurityException extends RuntimeException {

    SecurityException(String message, Throwable cause) {
        super(message, cause);
    }

    SecurityException(String message) {
        super(message);
    }
}
