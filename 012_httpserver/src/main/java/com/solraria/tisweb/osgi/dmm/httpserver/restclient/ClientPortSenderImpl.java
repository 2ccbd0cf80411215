/*
 * Registers a client port with a remote data-receiver service and turns the asynchronous Vert.x
 * reply into a synchronous Response. The calling thread sends a JSON POST and then blocks on a
 * one-slot queue. The response handler fills that queue when a reply arrives. If no reply is
 * queued within thirty seconds, the caller gets a TimeoutResponse; if the wait is interrupted, it
 * gets a BadRequestResponse.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.restclient;

import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.client.DmmServerClient;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.BadRequestResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.SimpleResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.TimeoutResponse;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.ext.web.client.HttpResponse;

import java.util.Optional;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class ClientPortSenderImpl implements ClientPortSender {
    private final DmmServerClient dmmServerClient;

    private static final String REGISTER_CLIENT_PORT_PATH = "/dmm-data-receiver-service/v1/register/clientport";

    @Override
    public Response registerClientPort(int clientPort) {
        // One slot is enough because each handler call puts at most one response.
        BlockingQueue<Response> response = new ArrayBlockingQueue<>(1, true);
        dmmServerClient.createPostRequest(REGISTER_CLIENT_PORT_PATH)
                .putHeader("Content-type", "application/json")
                .sendJson(new ClientPortDto(clientPort), getResponseFromRegisterClientPort(response));

        try {
            // poll returns null when the handler has put nothing. A transport failure also puts
            // nothing, so it too waits the full 30 seconds and ends as a TimeoutResponse.
            return Optional.ofNullable(response.poll(30, TimeUnit.SECONDS)).orElse(new TimeoutResponse());
        } catch (InterruptedException e) {
            return new BadRequestResponse("Problem with registering client port");
        }
    }

    /**
     * Any status code, error codes included, is wrapped with its body into a SimpleResponse and
     * handed to the caller. Only a failed request is logged without queuing anything.
     */
    private Handler<AsyncResult<HttpResponse<Buffer>>> getResponseFromRegisterClientPort(BlockingQueue<Response> response) {
        return ar -> {
            if (ar.succeeded()) {
                HttpResponse<Buffer> result = ar.result();
                try {
                    response.put(new SimpleResponse(result.statusCode(), result.bodyAsString()));
                } catch (InterruptedException e) {
                    log.error("Problem with registering client port : {}", e.getMessage());
                }
            } else {
                log.error("Problem with registering client port : {}", ar.cause().getMessage());
            }
        };
    }
}
