/*
 * Contract for a client that issues GET, POST, PUT and DELETE calls, each returning its Response
 * wrapped in an Optional. It also declares token operations with the same signatures
 * DefaultTokenService implements.
 */
package com.solraria.tisweb.osgi.platform.rest.service;

import java.io.IOException;
import java.util.Optional;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * makePostRequestWithBasicAuth and makePostRequestWithoutAuthorization take acceptType before
 * contentType, while makePostRequest and makePutRequest take contentType first, so positional
 * arguments must follow each signature.
 */
public interface MessageConsumerService {

    Optional<Response> makeGetRequest(String uri, MediaType acceptType);

    Optional<Response> makeJsonGetRequest(String uri);

    <T> Optional<Response> makePostRequest(String uri, T payload, MediaType contentType,
            MediaType acceptType);

    <T> Optional<Response> makeJsonPostRequest(String uri, T payload);

    <T> Optional<Response> makePostRequestWithBasicAuth(String uri, T payload, MediaType acceptType,
            MediaType contentType, String username, String password);

    <T> Optional<Response> makePutRequest(String uri, T payload, MediaType contentType,
            MediaType acceptType);

    <T> Optional<Response> makeJsonPutRequest(String uri, T payload);

    <T> Optional<Response> makeJsonPutRequestWithBasicAuthorization(String uri, T payload,
            String username, String password);

    Optional<Response> makeDeleteRequest(String uri, MediaType acceptType);

    Optional<Response> makeJsonDeleteRequest(String uri);

    void fetchAndSaveToken(String account, String username, String password);

    /**
     * Shares its signature with the Lombok getter that DefaultTokenService exposes for its token
     * field.
     */
    String getToken();

    void resetToken() throws IOException;

    boolean isTokenValid();

    <T> Optional<Response> makePostRequestWithoutAuthorization(String uri, T payload, MediaType acceptType,
            MediaType contentType);

}
