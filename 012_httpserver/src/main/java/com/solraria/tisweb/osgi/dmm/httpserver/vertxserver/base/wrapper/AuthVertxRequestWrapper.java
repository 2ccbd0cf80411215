/*
 * Guards a SimpleVertxRequestWrapper with token authentication. The raw Authorization header is
 * offered to each authentication service, and the wrapped handler runs only if one of them accepts
 * it; otherwise a not-authenticated response is sent. The wrapped handler sends its own reply, so
 * executeOperation returns null and the blocking result callback answers only on failure.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base.wrapper;

import com.solraria.tisweb.osgi.dmm.httpserver.authenication.AuthenticationService;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.NotAuthenticatedResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.ServerSideExceptionResponse;

import io.vertx.core.AsyncResult;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpHeaders;
import io.vertx.ext.web.RoutingContext;

import java.util.List;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AuthVertxRequestWrapper extends AbstractVertxRequestWrapper {

    private final List<AuthenticationService> authenticationServices;
    private final SimpleVertxRequestWrapper handler;
    private final boolean isBlocking;

    public AuthVertxRequestWrapper(final Vertx vertx,
                                    final boolean isBlocking,
                                    final SimpleVertxRequestWrapper handler,
                                    final List<AuthenticationService> authenticationServices) {
        super(vertx);
        this.handler = Objects.requireNonNull(handler);
        this.authenticationServices = Objects.requireNonNull(authenticationServices);
        this.isBlocking = isBlocking;
    }

    @Override
    public void handle(RoutingContext routingContext) {
        try {
            // In blocking mode, both the check and the call into the wrapped handler run on a
            // worker thread; the wrapped handler still applies its own blocking setting.
            if(isBlocking) {
                log.info("Executing a blocking authorized operation: {}", routingContext.normalisedPath());
                executeBlockingOperation(routingContext);
            } else {
                log.info("Executing a non-blocking authorized operation: {}", routingContext.normalisedPath());
                executeOperation(routingContext);
            }
        } catch (Exception e) {
            log.error("Error during processing a request: {}", e.getMessage(), e);
            sendResponse(routingContext, new ServerSideExceptionResponse());
        }
    }

    private String getAccessToken(final RoutingContext routingContext) {
        final String header = routingContext.request().getHeader(HttpHeaders.AUTHORIZATION);
        // A missing header becomes an empty string, so the services always get a non-null token;
        // the whole header value is passed, including any scheme prefix.
        return header == null ? "" : header;
    }

    private boolean isAuthenticated(final String token) {
        // Stops at the first service that accepts the token; with an empty service list no token
        // passes, and every request is rejected.
        return authenticationServices.stream().anyMatch(a -> a.authenticate(token));
    }

    @Override
    protected Response executeOperation(final RoutingContext routingContext) {
        final String accessToken = getAccessToken(routingContext);
        if (isAuthenticated(accessToken)) {
            // Exceptions from the wrapped handler do not reach the catch in handle, because
            // SimpleVertxRequestWrapper.handle catches them and sends its own error reply.
            handler.handle(routingContext);
        } else {
            sendResponse(routingContext, new NotAuthenticatedResponse());
        }
        return null;
    }

    @Override
    protected void handleBlockingOperationResult(final AsyncResult<Response> res,
                                                 final RoutingContext routingContext) {
        if (res.failed()) {
            log.error("Error during processing a request: {}", res.cause().getMessage(), res.cause());
            sendResponse(routingContext, new ServerSideExceptionResponse());
        }
        // otherwise do nothing, response was already sent
    }
}
