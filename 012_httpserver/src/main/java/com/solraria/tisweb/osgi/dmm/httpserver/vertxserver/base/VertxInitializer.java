/*
 * Builds the Vert.x pieces the server needs: a static factory for the Vert.x instance itself, a
 * router with timeout, body and CORS handlers applied to every path, HTTP or HTTPS server options
 * from WebServerParameters, and the listen call that settles the verticle's start promise.
 * AbstractServer calls getRouter, then getHttpServerOptions, then startHttpServer.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base;

import io.vertx.core.AsyncResult;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.VertxOptions;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.http.HttpServer;
import io.vertx.core.http.HttpServerOptions;
import io.vertx.core.net.JksOptions;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.handler.BodyHandler;
import io.vertx.ext.web.handler.CorsHandler;
import io.vertx.ext.web.handler.TimeoutHandler;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

/**
 * This is <b>NOT</b> an OSGi Component.
 */
@Slf4j
public class VertxInitializer {

    /**
     * The server binds to this host name in listen, so it is reached through the local loopback
     * interface rather than on external addresses.
     */
    private static final String HOST = "localhost";
    /**
     * 60000 milliseconds, the default unit for VertxOptions' blocked-thread check interval, so
     * blocked threads are checked once a minute.
     */
    private static final int BLOCKED_THREAD_CHECK_INTERVAL = 1000 * 60;

    private final Vertx vertx;

    public VertxInitializer(Vertx vertx) {
        this.vertx = Objects.requireNonNull(vertx);
    }

    /**
     * Initialize the vertx server
     */
    public static Vertx initVertex() {

        // Disable the Vert.x DNS resolver
        System.setProperty("vertx.disableDnsResolver", "true");

        VertxOptions options = new VertxOptions();

        // Warn if an event loop was blocked (e.g.: Due to breakpoint on dev stage!)
        options.setBlockedThreadCheckInterval(BLOCKED_THREAD_CHECK_INTERVAL);

        // Create the Vert.x instance
        Vertx vertx = Vertx.vertx(options);
        // Receives exceptions thrown on Vert.x contexts that nothing else caught; they are only
        // logged.
        vertx.exceptionHandler(event -> {
            log.error("{} throws exception: {}", event, event.getStackTrace());
        });

        return vertx;
    }

    protected Router getRouter() {
        Router router = Router.router(vertx);
        // These handlers are registered before any endpoint route, so every request first gets the
        // 600000 ms (ten minute) timeout, then has its body read, then passes CORS checks.
        router.route().handler(TimeoutHandler.create(600000));
        router.route().handler(BodyHandler.create());
        configureCors(router);
        return router;
    }

    protected HttpServerOptions getHttpServerOptions(WebServerParameters parameters) {
        HttpServerOptions options = new HttpServerOptions();

        // HTTPS needs both keystore values; an empty Optional throws IllegalArgumentException,
        // which AbstractServer's catch turns into a failed start.
        if (parameters.isHttps) {
            log.info("Configuring HTTPS web server");
            String path = parameters.keystorePath
                    .orElseThrow(() -> new IllegalArgumentException("Missing keystore path"));
            String pwd = parameters.keyStorePassword
                    .orElseThrow(() -> new IllegalArgumentException("Missing keystore password"));

            JksOptions jksOptions = new JksOptions()
                    .setPath(path)
                    .setPassword(pwd);
            // The keystore is read as a JKS file from the given path.
            options.setSsl(true).setKeyStoreOptions(jksOptions);
        } else {
            log.info("Configuring HTTP web server");
        }

        // Registers event-bus handlers for each WebSocket's handler IDs; DefaultWebSocketService
        // relies on this to send messages by textHandlerID.
        options.setRegisterWebSocketWriteHandlers(true);

        return options;
    }

    /**
     * Uses the vertx parameter, not the field; the promise is settled only later, in
     * handleStartEvent, once listen completes.
     */
    protected void startHttpServer(Vertx vertx, Promise<Void> promise, Router router, HttpServerOptions options, int portNumber, WebSocketService webSocketService) {
        HttpServer server = vertx.createHttpServer(options);

        // establish web socket connection handler
        server.requestHandler(router).webSocketHandler(webSocketService)
                .listen(portNumber, HOST, http -> handleStartEvent(promise, http));
    }

    protected void handleStartEvent(Promise<Void> promise, AsyncResult<HttpServer> http) {
        if (http.succeeded()) {
            promise.complete();
            // actualPort reports the bound port, which differs from the requested one when port 0
            // asks for any free port.
            log.info("HTTP server started on https://" + HOST + ":" + http.result().actualPort());
        } else {
            log.error("Could not start the HTTP(s) server!", http.cause());
            promise.fail(http.cause());
        }
    }

    private void configureCors(Router router) {

        // add cors handler
        /**
         * CORS는 특정한 도메인(Origin)에서 로드 된 자원(보통 폰트, JavaScript, stylesheets 등의 Web 응용 프로그램의 자원)에 대해 다른 도메인(Origin)에서도 접근을 허가하는 보안 정책이다.
         * 예를 들어 http://example.com에서 로드된 HTML 코드 내에 있는 스크립트가 http://example.net에서의 XMLHttpRequest 요청을 하는 코드가 있다면 이것은 Cross-Origin HTTP 요청을 가리킨다.
         */
        Set<String> allowedHeaders = new HashSet<>();
        allowedHeaders.add("x-requested-with");
        allowedHeaders.add("Access-Control-Allow-Origin");
        allowedHeaders.add("origin");
        allowedHeaders.add("Origin");
        allowedHeaders.add("Authorization");
        allowedHeaders.add("Content-Type");
        allowedHeaders.add("accept");
        allowedHeaders.add("X-PINGARUNER");

        allowedHeaders.add("Cache-Control");
        allowedHeaders.add("Pragma");
        allowedHeaders.add("Expires");
        allowedHeaders.add("If-Modified-Since");

        Set<HttpMethod> allowedMethods = new HashSet<>();
        allowedMethods.add(HttpMethod.GET);
        allowedMethods.add(HttpMethod.POST);
        allowedMethods.add(HttpMethod.OPTIONS);
        allowedMethods.add(HttpMethod.DELETE);
        allowedMethods.add(HttpMethod.PATCH);
        allowedMethods.add(HttpMethod.PUT);

        // The origin pattern "*" accepts requests from any origin, limited to the listed headers
        // and methods.
        CorsHandler corsHandler = CorsHandler.create("*").allowedHeaders(allowedHeaders).allowedMethods(allowedMethods);
        router.route().handler(corsHandler);
    }
}
