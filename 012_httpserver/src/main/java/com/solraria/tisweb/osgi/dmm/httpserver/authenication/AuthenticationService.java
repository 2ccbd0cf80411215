package com.solraria.tisweb.osgi.dmm.httpserver.authenication;

/**
 * Implementations must keep no token when authentication fails.
 */
public interface AuthenticationService {

    /**
     * Calls DMM server to authenticate user.
     *
     * * positive response - saves the token to current thread context
     * * negative - does nothing
     * * error - does nothing
     *
     * @param authorizationToken token taken from the Authorization header
     * @return true if the user was authenticated
     */
    boolean authenticate(String authorizationToken);
}
