package com.solraria.tisweb.osgi.dmm.httpserver.restclient;

/**
 * Interfaces that provides possibility to verify client token
 */
public interface TokenVerifier {
    /**
     * Allows to verify provided token.
     *
     * @param token token to verify.
     * @return HTTP status code of the verification request.
     */
    int verifyToken(String token) throws InterruptedException;
}
