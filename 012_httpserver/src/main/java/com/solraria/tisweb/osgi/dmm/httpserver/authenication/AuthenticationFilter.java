/*
 * Checks an Authorization token by asking TokenVerifier for an HTTP status. Only status 200 counts
 * as success, and in that case the token is stored in the SecurityContextService for use later on
 * the same request path. A missing client or token, an interrupted check, or any other status
 * returns false without storing anything.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.authenication;

import com.solraria.tisweb.osgi.dmm.httpserver.restclient.TokenVerifier;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class AuthenticationFilter implements AuthenticationService {

    private final SecurityContextService securityContextService;
    private final TokenVerifier client;

    @Override
    public boolean authenticate(String authorizationToken) {
        if (client == null) {
            log.info("Missing request client");
            return false;
        }

        if (authorizationToken == null) {
            log.info("Missing Authorization header");
            return false;
        }

        int statusCode;
        try {
            statusCode = client.verifyToken(authorizationToken);
        } catch (InterruptedException e) {
            return false;
        }
        // Only 200 passes, so a status such as 204 is rejected.
        if (statusCode == 200) {
            log.info("Authenticated a user");
            securityContextService.saveAuthorizationToken(authorizationToken);
            return true;
        } else {
            log.info("Authentication failed with status {}", statusCode);
            return false;
        }
    }
}
