/*
 * Vert.x verticle that, when deployed, builds a router, registers every endpoint definition from
 * the subclass's endpoint providers as a route, and starts an HTTP(S) server that also accepts
 * WebSocket upgrades. Subclasses supply the server parameters, endpoint providers, WebSocket
 * service and controller definitions through the abstract getters, which start calls once each.
 * Protected definitions get an authentication wrapper built from the services given to the
 * constructor. The deploy promise is settled by VertxInitializer when listening finishes, or
 * failed here if setup throws.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base;

import com.solraria.tisweb.osgi.dmm.httpserver.authenication.AuthenticationService;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base.wrapper.AuthVertxRequestWrapper;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base.wrapper.SimpleVertxRequestWrapper;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.EndpointProvider;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.EndpointDefinition;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.RequestHandler;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.api.WebSocketControllersDefinition;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.Handler;
import io.vertx.core.Promise;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.http.HttpServerOptions;
import io.vertx.ext.web.Route;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;

import java.util.List;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

/**
 * This is <b>NOT</b> an OSGi Component. It starts the http(s) server and registers the endpoints
 * contained in all endpoint providers (=classes which implement the EndpointProvider interface).
 */
@Slf4j
public abstract class AbstractServer extends AbstractVerticle {

    /**
     * Non-null list handed to every AuthVertxRequestWrapper created for a protected endpoint.
     */
    private final List<AuthenticationService> authenticationServices;

    public AbstractServer(List<AuthenticationService> authenticationServices) {
        this.authenticationServices = Objects.requireNonNull(authenticationServices);
    }

    @Override
    public void start(Promise<Void> promise) {

        WebServerParameters parameters = getWebServerParameters();
        // Thrown outside the try block, so missing parameters propagate from start instead of
        // going through promise.tryFail.
        if (parameters == null) {
            throw new IllegalStateException("Missing WebServerParameters");
        }

        try {
            // +++ configure vertx server
            VertxInitializer vertxInitializer = getVertxInitializer();
            Router router = vertxInitializer.getRouter();

            // +++ register endpoints
            List<EndpointProvider> endpointProviders = getEndpointProviders();
            // Routes are added after getRouter's timeout, body and CORS handlers, so those run
            // first on each request.
            configureRoutes(router, endpointProviders);

            // +++ configure websocket(s)
            WebSocketService webSocketService = configureWebSocketService(getWebSocketService(), getWebSocketControllersDefinition());

            // +++ configure http(s) server
            HttpServerOptions httpServerOptions = vertxInitializer.getHttpServerOptions(parameters);

            // +++ start http(s) server
            vertxInitializer.startHttpServer(vertx, promise, router, httpServerOptions, parameters.portNumber, webSocketService);

        } catch (Exception e) {
            log.error("Failed to start HTTP(s) server: {}", e.getMessage(), e);
            // tryFail, unlike fail, does not throw if the promise was already completed.
            promise.tryFail(e);
        }
    }

    /**
     * Overridable factory; the default wraps this verticle's Vert.x instance, which is available
     * once Vert.x has initialized the verticle.
     */
    protected VertxInitializer getVertxInitializer() {
        return new VertxInitializer(vertx);
    }

    protected abstract WebServerParameters getWebServerParameters();

    protected abstract List<EndpointProvider> getEndpointProviders();

    protected abstract WebSocketService getWebSocketService();

    protected abstract WebSocketControllersDefinition getWebSocketControllersDefinition();

    private void configureRoutes(Router router, List<EndpointProvider> endpointProviders) {
        // Providers are processed in list order and definitions keep their order within each
        // provider; Vert.x tries routes in registration order, so an earlier route on an
        // overlapping path sees the request first.
        for (EndpointProvider endpointProvider : endpointProviders) {
            configureEndpoint(router, endpointProvider);
        }
    }

    private void configureEndpoint(Router router, EndpointProvider endpointProvider) {

        List<EndpointDefinition> definitions = endpointProvider.getDefinitions();
        for (EndpointDefinition definition : definitions) {

            // +++ create route
            Route route = createRoute(router, definition);

            // +++ configure handler
            Handler<RoutingContext> requestHandler = getRequestHandler(definition);

            // +++ set handler
            route.handler(requestHandler);
        }
    }

    private Handler<RoutingContext> getRequestHandler(EndpointDefinition definition) {
        RequestHandler handler = definition.getRequestHandler();

        // Protected endpoints are wrapped twice: an inner SimpleVertxRequestWrapper given false
        // for its boolean flag, whatever isBlocking returns, inside an AuthVertxRequestWrapper
        // that receives the authentication services. Unprotected endpoints get one
        // SimpleVertxRequestWrapper carrying isBlocking.
        if (definition.isProtected()) {
            // configure a wrapper which will perform the authentication
            SimpleVertxRequestWrapper wrapper = new SimpleVertxRequestWrapper(handler, vertx, false);
            log.info("Configuring a protected endpoint: {}", definition.getPath());
            return new AuthVertxRequestWrapper(vertx, true, wrapper, authenticationServices);
        } else {
            // no authentication needed
            log.info("Configuring a non-protected endpoint: {}", definition.getPath());
            return new SimpleVertxRequestWrapper(handler, vertx, definition.isBlocking());
        }

    }

    private WebSocketService configureWebSocketService(WebSocketService webSocketService, WebSocketControllersDefinition webSocketControllersDefinition) {
        // Only logs each registered controller's path and returns the service unchanged; the
        // controller list must not be null.
        webSocketControllersDefinition.getRegisteredControllers().forEach(w -> log.info("Registered webSocket endpoint with path: {}.", w.getPath()));
        return webSocketService;
    }


    private Route createRoute(Router router, EndpointDefinition definition) {

        HttpMethod method = definition.getMethod();

        // GET and POST routes match only their method; any other method falls through to
        // router.route, which matches every method, so a DELETE definition on /items would receive
        // requests of any method to /items. The method must not be null.
        if (method.equals(HttpMethod.GET)) {
            return router.get(definition.getPath());
        } else if (method.equals(HttpMethod.POST)) {
            return router.post(definition.getPath());
        }

        return router.route(definition.getPath());
    }


}
