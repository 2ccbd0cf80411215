/*
 * Supplies AbstractServer, through its getters, with the parameters, endpoint providers and
 * websocket parts passed in at construction. It adds one step after start: once the server has
 * bound, its actual port is handed to RegisterClientPortService on a worker thread. The websocket
 * controllers are registered with their definition in the constructor, before the server starts. A
 * failed registration is only logged, and the server keeps running.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver;

import com.solraria.tisweb.osgi.dmm.httpserver.authenication.AuthenticationService;
import com.solraria.tisweb.osgi.dmm.httpserver.clientPort.RegisterClientPortService;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base.AbstractServer;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base.VertxInitializer;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base.WebServerParameters;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base.WebSocketService;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.EndpointProvider;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.api.WebSocketController;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.api.WebSocketControllersDefinition;

import io.vertx.core.AsyncResult;
import io.vertx.core.Promise;
import io.vertx.core.http.HttpServer;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * The DMM client's local HTTPS server: the verticle the web server launcher deploys. It serves
 * the endpoint providers' routes and the websocket controllers, and reports the port it got to
 * the client-port registration (which saves it for the tray icon and posts it to the backend).
 */
@Slf4j
public class DmmHttpServer extends AbstractServer {

    private final WebServerParameters webServerParameters;
    private final List<EndpointProvider> endpointProviders;
    private final WebSocketService webSocketService;
    private final WebSocketControllersDefinition webSocketControllersDefinition;
    private final RegisterClientPortService registerClientPortService;

    /**
     * The controller list is not kept; it is only handed to the definition.
     */
    public DmmHttpServer(List<AuthenticationService> authenticationServices,
                         WebServerParameters webServerParameters,
                         List<EndpointProvider> endpointProviders,
                         WebSocketService webSocketService,
                         WebSocketControllersDefinition webSocketControllersDefinition,
                         List<WebSocketController> webSocketControllers,
                         RegisterClientPortService registerClientPortService) {
        super(authenticationServices);
        this.webServerParameters = webServerParameters;
        this.endpointProviders = endpointProviders;
        this.webSocketService = webSocketService;
        this.webSocketControllersDefinition = webSocketControllersDefinition;
        this.registerClientPortService = registerClientPortService;
        // Registering here means the definition already holds every controller by the time the
        // base class asks for it.
        webSocketControllersDefinition.registerControllers(webSocketControllers);
    }

    @Override
    protected VertxInitializer getVertxInitializer() {
        // A new initializer is made on each call, overriding only the start handling.
        return new VertxInitializer(vertx) {
            @Override
            protected void handleStartEvent(Promise<Void> promise, AsyncResult<HttpServer> http) {
                // Base start handling runs first whatever the outcome; the port step follows only
                // on success.
                super.handleStartEvent(promise, http);
                if (http.succeeded()) {
                    // actualPort is the port really bound, which differs from the configured one
                    // when the configured port is 0.
                    int port = http.result().actualPort();
                    // the registration waits for the backend's reply, so it must not hold the event loop
                    vertx.executeBlocking(() -> {
                        registerClientPortService.setClientPort(port);
                        return null;
                    }, false, done -> {
                        // A failure is logged with the port and not retried.
                        if (done.failed()) {
                            log.error("Could not register client port {}", port, done.cause());
                        }
                    });
                }
            }
        };
    }

    /**
     * This and the getters below return the constructor's values unchanged for AbstractServer to
     * use.
     */
    @Override
    protected WebServerParameters getWebServerParameters() {
        return webServerParameters;
    }

    @Override
    protected List<EndpointProvider> getEndpointProviders() {
        return endpointProviders;
    }

    @Override
    protected WebSocketService getWebSocketService() {
        return webSocketService;
    }

    @Override
    protected WebSocketControllersDefinition getWebSocketControllersDefinition() {
        return webSocketControllersDefinition;
    }
}
