/*
 * Posts report details as JSON to a report-service path chosen by the DTO's concrete class, then
 * blocks the caller until a callback hands back a result or three minutes pass. Caller and
 * callback share only a one-slot queue created per call. The callback decodes the body into a
 * GcpStorageUrlDto and wraps it with the HTTP status, or queues an error response on failure.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.restclient;

import com.solraria.tisweb.osgi.dmm.httpserver.downloadkey.ErrorResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.client.DmmServerClient;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.ServerSideExceptionResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.SimpleResponse;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.json.DecodeException;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.client.HttpRequest;
import io.vertx.ext.web.client.HttpResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class ReportFilesImpl implements ReportFiles {

    private static final String REPORT_SERVICE_DOWNLOAD_CONFIRMATION = "/report-service/v1/reports/download/tachomat/confirmation";
    private static final String REPORT_SERVICE_UPLOAD_HISTORY = "/report-service/v1/reports/uploader/uploadhistory/pdf";
    private static final String REPORT_SERVICE_INFRINGEMENT_HISTORY = "/report-service/v1/reports/infringement/history";
    /**
     * Keyed by fully qualified class name, so only these three exact classes resolve; a subclass
     * or any other ReportDetailsDto gives null from the lookup.
     */
    private static final Map<String, String> urlMap = createUrlMap();

    private final DmmServerClient dmmServerClient;

    private static Map<String, String> createUrlMap() {
        Map<String, String> map = new HashMap<>();
        map.put(DownloadReportDetailsDto.class.getName(), REPORT_SERVICE_DOWNLOAD_CONFIRMATION);
        map.put(UploadReportDetailsDto.class.getName(), REPORT_SERVICE_UPLOAD_HISTORY);
        map.put(InfringementReportDetailsDto.class.getName(), REPORT_SERVICE_INFRINGEMENT_HISTORY);
        return map;
    }

    @Override
    public Response getReport(ReportDetailsDto reportDetailsDto) {
        // One slot is enough because the handler queues at most one value per request.
        BlockingQueue<Response> responseQueue = new ArrayBlockingQueue<>(1, true);
        // Serialized by Jackson from the concrete subclass, so the fields sent are those its
        // getters expose.
        JsonObject jsonObject = JsonObject.mapFrom(reportDetailsDto);
        HttpRequest<Buffer> request = dmmServerClient.createPostRequest(urlMap.get(reportDetailsDto.getClass().getName()));
        // Sending returns at once; the result arrives only through the handler, which is why the
        // method then waits on the queue.
        request.sendJson(jsonObject, getAsyncResponseHandler(responseQueue));
        try {
            // Returns null after three minutes without a response; a failed request queues an
            // error response.
            return responseQueue.poll(3, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            log.error("Cannot get proper response.", e);
            return new ServerSideExceptionResponse(new ErrorResponse(e.getMessage()));
        }
    }

    /**
     * Runs on the client callback; successful requests put a value, whatever their HTTP
     * status, and failed requests or bodies that are no storage URL put an error response.
     */
    private Handler<AsyncResult<HttpResponse<Buffer>>> getAsyncResponseHandler(BlockingQueue<Response> responseQueue) {
        // Created per call and bound to that call's queue, so concurrent reports never see each
        // other's results.
        return ar -> {
            if (ar.succeeded()) {
                HttpResponse<Buffer> result = ar.result();
                try {
                    // Throws DecodeException when the body is not valid JSON or does not fit
                    // GcpStorageUrlDto.
                    GcpStorageUrlDto gcpStorageUrlDto = result.bodyAsJson(GcpStorageUrlDto.class);
                    SimpleResponse simpleResponse = new SimpleResponse(result.statusCode(), gcpStorageUrlDto);
                    responseQueue.put(simpleResponse);
                } catch (InterruptedException e) {
                    // Nothing reaches the queue on this path, so the waiting caller gets null
                    // after the full three minutes.
                    log.error("Error occurred in process of getting result from response: {}.", e.getMessage());
                } catch (DecodeException e) {
                    log.error("Error occurred in process of getting result from response: {}.", e.getMessage());
                    // Offer does not block; the queue is still empty here, so the error response
                    // is accepted.
                    responseQueue.offer(new ServerSideExceptionResponse(new ErrorResponse(e.getMessage())));
                }
            } else {
                log.error("Error occurred in process of getting result from response: {}.", ar.cause().getMessage());
                responseQueue.offer(new ServerSideExceptionResponse(new ErrorResponse(ar.cause().getMessage())));
            }

        };
    }
}
