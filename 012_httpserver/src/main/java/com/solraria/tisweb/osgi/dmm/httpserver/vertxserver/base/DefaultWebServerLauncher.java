/*
 * Deploys one verticle on a given Vert.x instance, blocks the caller until deployment reports
 * success or failure, and shuts the whole Vert.x instance down on destroy.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base;

import io.vertx.core.AsyncResult;
import io.vertx.core.Verticle;
import io.vertx.core.Vertx;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class DefaultWebServerLauncher {

    @NonNull
    private final Verticle verticle;
    @NonNull
    private final Vertx vertx;

    public void destroy() {
        stop();
    }

    public boolean start() {
        log.info("Starting HTTP(s) server: {}", verticle.toString());

        // Capacity one is enough because the deploy callback puts exactly one result; the poll
        // waits up to three minutes for it.
        final BlockingQueue<Boolean>  statusQueue = new ArrayBlockingQueue<>(1, true);
        vertx.deployVerticle(verticle, deployResult -> reportResult(statusQueue, deployResult));
        try {
            // 3 Minutes for waiting for the server should be enough...
            Boolean result = statusQueue.poll(3, TimeUnit.MINUTES);

            // poll returns null when three minutes pass with no result, so a slow deployment
            // counts as a failed start.
            if (result == null) {
                log.warn("Got back invalid (null) server startup status.");
                return false;
            }

            return result;
        } catch (InterruptedException exc) {
            log.warn("Timed out waiting for server startup status.", exc);
            return false;
        }
    }

    private void reportResult(final BlockingQueue<Boolean> statusQueue, final AsyncResult<String> result) {
        try {
            statusQueue.put(result.succeeded());
        } catch (InterruptedException e) {
            log.warn("Failed to report server startup result {} back.", result);
        }
    }

    private void stop() {
        log.info("Stopping HTTP(s) server...");
        // Closes the entire Vert.x instance, undeploying every verticle on it, not just this
        // launcher's verticle.
        vertx.close();
        log.info("Stopped HTTP(s) server...");
    }
}
