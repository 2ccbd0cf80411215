/*
 * Fetches the current time with a GET to the time path and waits up to three minutes for the
 * decoded CurrentInstantTime. A one-slot queue created per call links the calling thread to the
 * response callback. Only a successful request queues a value; a failed request, or a body that
 * fails to decode, leaves the queue empty, so the caller waits out the whole timeout and receives
 * an empty Optional.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.restclient;

import com.solraria.tisweb.osgi.dmm.device.api.time.CurrentInstantTime;
import com.solraria.tisweb.osgi.dmm.device.api.time.TimeChecker;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.client.DmmServerClient;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.ext.web.client.HttpRequest;
import io.vertx.ext.web.client.HttpResponse;

import java.util.Optional;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Default implementation of {@code TimeChecker} interface.
 */
@Slf4j
@RequiredArgsConstructor
public class TimeCheckerImpl implements TimeChecker {

    private final DmmServerClient dmmServerClient;
    private final String timePath = "/v1/time";


    /**
     * {@inheritDoc }
     */
    @Override
    public Optional<CurrentInstantTime> getTime() {
        // Fresh per call, so a late answer to an earlier request cannot reach this one.
        BlockingQueue<CurrentInstantTime> timeQueue = new ArrayBlockingQueue<>(1, true);
        HttpRequest<Buffer> timeGetRequest = dmmServerClient.createGetRequest(timePath);
        timeGetRequest.send(getResponseFromTime(timeQueue));
        try {
            // Poll returns null on timeout, which becomes an empty Optional.
            return Optional.ofNullable(timeQueue.poll(3, TimeUnit.MINUTES));
        } catch (InterruptedException e) {
            log.error("Problem with get time");
            // An interrupted wait also yields empty, so callers cannot tell it apart from a
            // timeout.
            return Optional.empty();
        }
    }


    private Handler<AsyncResult<HttpResponse<Buffer>>> getResponseFromTime(BlockingQueue<CurrentInstantTime> timeQueue) {
        return ar -> {
            // No else branch: a transport failure queues nothing and logs nothing.
            if (ar.succeeded()) {
                HttpResponse<Buffer> result = ar.result();
                try {
                    // Decoded whatever the HTTP status, so an error body that happens to fit the
                    // type is returned as a time.
                    timeQueue.put(result.bodyAsJson(CurrentInstantTime.class));
                } catch (InterruptedException e) {
                    log.error("Problem with get time");
                }
            }
        };
    }
}
