/*
 * Checks a token by sending a GET to the me path with it and returning whatever HTTP status the
 * server answers, so 401 comes back as 401. The handler queues exactly one status for every
 * outcome, using 503 when the request itself fails. A missing answer after three minutes also
 * gives 503, while an interrupt during the wait propagates to the caller.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.restclient;

import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.client.DmmServerClient;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.ext.web.client.HttpResponse;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Default implementation of {@code TokenVerifier} interface.
 */
@Slf4j
@RequiredArgsConstructor
public class TokenVerifierImpl implements TokenVerifier {

    private final DmmServerClient dmmServerClient;
    private final String meSubPath = "/v1/me";


    /**
     * {@inheritDoc}
     */
    @Override
    public int verifyToken(String token) throws InterruptedException {
        BlockingQueue<Integer> statusCode = new ArrayBlockingQueue<>(1, true);
        var request = dmmServerClient.createGetRequest(meSubPath, token);
        request
                .send(getResponseFromVerifyToken(statusCode));
        // Throws InterruptedException straight out, as the method declares, rather than mapping it
        // to a status.
        Integer code = statusCode.poll(3, TimeUnit.MINUTES);
        // Null means no callback within three minutes.
        return code != null ? code : HttpResponseStatus.SERVICE_UNAVAILABLE.code();

    }

    private Handler<AsyncResult<HttpResponse<Buffer>>> getResponseFromVerifyToken(BlockingQueue<Integer> statusCode) {
        return ar -> {
            try {
                // Unlike the time and report handlers, both success and failure put a value, so
                // the caller normally returns as soon as the request ends.
                statusCode.put(extractStatus(ar));
            } catch (InterruptedException e) {
                log.error("Failed to report HTTP status due to interruption.", e);
            }
        };
    }

    private int extractStatus(AsyncResult<HttpResponse<Buffer>> ar) {
        if (ar.succeeded()) {
            HttpResponse<Buffer> result = ar.result();
            return result.statusCode();
        }
        log.warn("Problem authorizing request: {}", ar.cause().getMessage());
        // Keeps the stack trace out of normal logs; the warning above already records the message.
        log.debug("", ar.cause());
        // The same code as a timeout, so callers cannot distinguish the two cases.
        return HttpResponseStatus.SERVICE_UNAVAILABLE.code();
    }
}
