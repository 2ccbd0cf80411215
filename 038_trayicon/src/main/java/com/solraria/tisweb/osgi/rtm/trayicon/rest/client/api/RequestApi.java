package com.solraria.tisweb.osgi.rtm.trayicon.rest.client.api;

import java.util.Optional;

/**
 * Client for the HTTP GET calls the tray icon makes; each call yields the response code, or an
 * empty Optional when no code could be obtained.
 */
public interface RequestApi {

    /**
     * This method make HTTP request with JSON request property.
     *
     * @param targetUrl
     * @param data
     * @return request's response code
     * */
    Optional<Integer> makeHttpJsonGetRequest(String targetUrl, Object data);

    /**
     * This method make HTTP request with authorization data request property.
     *
     * @param targetUrl
     * @param authorizationData
     * @return request's response code
     * */
    Optional<Integer> makeHttpAuthorizationGetRequest(String targetUrl, String authorizationData);

}
