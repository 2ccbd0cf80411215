/*
 * Route handler that runs an endpoint's RequestHandler against a RequestContentWrapper view of the
 * request and sends back the Response it returns. It does this either inline on the event loop or,
 * when built as blocking, through the base class's worker-thread path.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base.wrapper;

import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.RequestHandler;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.ServerSideExceptionResponse;

import io.vertx.core.Vertx;
import io.vertx.ext.web.RoutingContext;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SimpleVertxRequestWrapper extends AbstractVertxRequestWrapper {

    private final RequestHandler requestHandler;
    private final boolean isBlocking;

    public SimpleVertxRequestWrapper(final RequestHandler handler,
                                     final Vertx vertx,
                                     final boolean blocking) {
        super(vertx);
        this.requestHandler = Objects.requireNonNull(handler);
        this.isBlocking = blocking;
    }

    @Override
    public void handle(RoutingContext routingContext) {
        try {
            if(isBlocking) {
                log.info("Executing a blocking operation: {}", routingContext.normalisedPath());
                executeBlockingOperation(routingContext);
            } else {
                log.info("Executing a non-blocking operation: {}", routingContext.normalisedPath());
                // Here the handler runs on the calling event-loop thread, and its Response is sent
                // at once.
                final Response result = executeOperation(routingContext);
                sendResponse(routingContext, result);
            }
        } catch (Throwable e) {
            log.error("Error during processing a request: {}", e.getMessage(), e);
            sendResponse(routingContext, new ServerSideExceptionResponse());
        }
    }

    @Override
    protected Response executeOperation(RoutingContext routingContext) {
        // A new descriptor is built for each call, so no request state carries over between calls.
        return requestHandler.execute(new RequestContentWrapper(routingContext));
    }
}
