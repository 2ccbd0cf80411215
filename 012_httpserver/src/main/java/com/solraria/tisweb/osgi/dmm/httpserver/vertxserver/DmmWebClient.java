package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver;

import io.vertx.core.Vertx;
import io.vertx.ext.web.client.WebClient;
import io.vertx.ext.web.client.WebClientOptions;

/**
 * The one Vert.x web client every backend call goes through, made with the configured TLS
 * options.
 */
public class DmmWebClient {

    private final WebClient webClient;

    /**
     * The client is created once here, so every caller of getWebClient shares the same options and
     * connection pool.
     */
    public DmmWebClient(Vertx vertx, WebClientOptions options) {
        this.webClient = WebClient.create(vertx, options);
    }

    public WebClient getWebClient() {
        return webClient;
    }
}
