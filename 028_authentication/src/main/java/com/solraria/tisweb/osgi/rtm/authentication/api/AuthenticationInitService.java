/*
 * Entry point that starts authentication of one task, reporting a refusal to start as a checked
 * AuthenticationException.
 */
package com.solraria.tisweb.osgi.rtm.authentication.api;

import com.solraria.tisweb.osgi.rtm.authentication.exception.AuthenticationException;

public interface AuthenticationInitService {
    void startAuthentication(AuthenticationTask task) throws AuthenticationException;
}
