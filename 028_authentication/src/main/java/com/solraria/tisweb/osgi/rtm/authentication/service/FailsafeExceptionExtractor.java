/*
 * Unwraps a Failsafe failure: when its cause is an AuthenticationException that cause is rethrown,
 * otherwise the method returns normally and nothing is thrown.
 */
package com.solraria.tisweb.osgi.rtm.authentication.service;

import com.solraria.tisweb.osgi.rtm.authentication.exception.AuthenticationException;

import net.jodah.failsafe.FailsafeException;

public class FailsafeExceptionExtractor {
    public void checkForAuthenticationException(FailsafeException failsafeException) throws AuthenticationException {
        Throwable cause = failsafeException.getCause();
        if (cause instanceof AuthenticationException) {
            throw (AuthenticationException) cause;
        }
    }
}
