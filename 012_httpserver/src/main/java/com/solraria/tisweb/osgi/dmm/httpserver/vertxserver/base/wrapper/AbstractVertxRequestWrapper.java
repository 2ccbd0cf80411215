/*
 * Base for Vert.x route handlers that turn a Response into a pretty-printed JSON HTTP reply.
 * Subclasses supply executeOperation. executeBlockingOperation runs it on a worker thread and
 * passes the outcome to handleBlockingOperationResult. That method either sends the Response or,
 * if executeOperation threw, logs the error and sends a ServerSideExceptionResponse instead.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base.wrapper;

import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.ServerSideExceptionResponse;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.Json;
import io.vertx.ext.web.RoutingContext;

import java.util.concurrent.Callable;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor
@Slf4j
abstract class AbstractVertxRequestWrapper implements Handler<RoutingContext> {
    protected final Vertx vertx;

    protected void executeBlockingOperation(RoutingContext routingContext) {
        Callable<Response> callable = () -> executeOperation(routingContext);
        Handler<AsyncResult<Response>> asyncResultHandler = res -> handleBlockingOperationResult(res, routingContext);
        // Keeps blocking work off the event loop; the result handler receives either the
        // callable's Response or the exception it threw.
        vertx.executeBlocking(callable, asyncResultHandler);
    }

    protected void handleBlockingOperationResult(AsyncResult<Response> res, RoutingContext routingContext) {
        if (res.succeeded()) {
            sendResponse(routingContext, res.result());
        } else {
            Throwable e = res.cause();
            log.error("Error while handling a blocking operation: {}", e.getMessage(), e);
            sendResponse(routingContext, new ServerSideExceptionResponse());
        }
    }

    abstract protected Response executeOperation(RoutingContext routingContext);

    protected void sendResponse(final RoutingContext routingContext, final Response result) {
        log.info("Sending response for {}. Response: {}", routingContext.normalizedPath(), result.getStatusCode());
        final HttpServerResponse response = routingContext.response();
        // Both the status code and the body come from the Response; the body is whatever getResult
        // holds, encoded with the Vert.x Json mapper.
        response
                .setStatusCode(result.getStatusCode())
                .putHeader("content-type", "application/json; charset=utf-8")
                .end(Json.encodePrettily(result.getResult()));
    }
}
