/*
 * Keeps one token per thread in a static ThreadLocal shared by all instances. A token saved on one
 * thread is not visible on other threads. A new save overwrites the previous token, and an empty
 * Optional means nothing was saved on this thread.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.authenication;

import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ThreadLocalSecurityContext implements SecurityContextService {

    private static final ThreadLocal<String> AUTH_TOKENS = new ThreadLocal<>();

    @Override
    public void saveAuthorizationToken(String token) {
        log.debug("Saving a new auth token");
        AUTH_TOKENS.set(token);
    }

    @Override
    public Optional<String> getAuthorizationToken() {
        return Optional.ofNullable(AUTH_TOKENS.get());
    }
}
