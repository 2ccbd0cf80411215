/*
 * Saves and reads the caller's authorization token.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.authenication;

import java.util.Optional;

public interface SecurityContextService {
    void saveAuthorizationToken(String token);

    Optional<String> getAuthorizationToken();
}
