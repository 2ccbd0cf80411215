/*
 * Builds authenticated HTTP requests to a backend through a shared Vert.x web client. Each request
 * targets the configured port and address, with the additional path put in front of the caller's
 * URI. Each request also carries an Authorization header and three client version headers, and is
 * returned unsent so the caller can add a body and send it. The token comes from the security
 * context unless the caller passes one to the second GET overload.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.client;

import com.solraria.tisweb.osgi.dmm.httpserver.authenication.SecurityContextService;
import com.solraria.tisweb.osgi.dmm.httpserver.instanceinfo.VersionProvider;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.DmmWebClient;

import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpHeaders;
import io.vertx.ext.web.client.HttpRequest;

import java.util.Objects;

import lombok.Data;

@Data
public class DmmServerClient {

    private final int backendPort;

    private final String backendAddress;

    private final String additionalPath;

    private final DmmWebClient client;

    private final SecurityContextService securityContextService;

    private final VersionProvider versionProvider;

    /**
     * Throws a RuntimeException when the security context holds no authorization token, so the
     * POST method and the one-argument GET method fail in the same way.
     */
    public String getToken() {
        return securityContextService
                .getAuthorizationToken()
                .orElseThrow(() ->
                        new RuntimeException("Missing token"));
    }

    /**
     *
     * @param requestURI should contain the leading '/'
     */
    public HttpRequest<Buffer> createPostRequest(String requestURI) {
        Objects.requireNonNull(requestURI);
        // The path is a plain string concatenation: an additional path "/dmm" and a URI "/files"
        // give "/dmm/files", so a URI without the leading slash is joined with no separator.
        return buildDmmClientVersionHeaders(client.getWebClient()
                .post(getBackendPort(), getBackendAddress(), getAdditionalPath().concat(requestURI))
                .putHeader(HttpHeaders.AUTHORIZATION.toString(), getToken()));
    }

    /**
     *
     * @param requestURI should contain the leading '/'
     */
    public HttpRequest<Buffer> createGetRequest(String requestURI) {
        // The token is read before delegating, so a missing token throws here even though the
        // two-argument overload itself never checks for one.
        return createGetRequest(requestURI, getToken()); // Overload with auth injection
    }

    /**
     *
     * @param requestURI should contain the leading '/'
     * @param oauthToken Sets the oauth token used as authorization header for the request
     */
    public HttpRequest<Buffer> createGetRequest(String requestURI, String oauthToken) {
        Objects.requireNonNull(requestURI);
        return buildDmmClientVersionHeaders(client.getWebClient()
                .get(getBackendPort(), getBackendAddress(), getAdditionalPath().concat(requestURI))
                .putHeader(HttpHeaders.AUTHORIZATION.toString(), oauthToken));
    }

    /**
     * Adds the features version and the Karaf version, and builds the Java header from the runtime
     * name and the version system properties joined by a space. Vert.x putHeader returns the same
     * request, so the method can wrap the end of a call chain.
     */
    private <T> HttpRequest<T> buildDmmClientVersionHeaders(HttpRequest<T> request) {
        return request
                .putHeader("DMM-Client-Features-Versions", versionProvider.getFeaturesVersion())
                .putHeader("DMM-Client-Karaf-Version", versionProvider.getKarafVersion())
                .putHeader("DMM-Client-Java-Version", String.format("%s %s",
                        System.getProperty("java.runtime.name"),
                        System.getProperty("java.version")));
    }
}
