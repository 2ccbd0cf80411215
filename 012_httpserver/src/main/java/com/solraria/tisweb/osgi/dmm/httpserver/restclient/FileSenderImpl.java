/*
 * Sends data to backend services through a shared DmmServerClient and turns the asynchronous
 * Vert.x callbacks into blocking results. Each public method builds a request and registers a
 * handler that passes the outcome to a one-shot CompletableFuture or a queue of capacity one. It
 * then waits on that future or queue with a timeout. File uploads wait for a configurable time and
 * go through retryEnsurer, where RetryException marks a timeout or transport failure; the
 * upload-package and quick-view calls wait a fixed three minutes.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.restclient;

import com.solraria.tisweb.osgi.dmm.httpserver.downloadkey.ErrorResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.downloadkey.UploadPackageDto;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.client.DmmServerClient;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.NoContentResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.ServerSideExceptionResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.SimpleResponse;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.json.DecodeException;
import io.vertx.ext.web.client.HttpRequest;
import io.vertx.ext.web.client.HttpResponse;

import java.util.Optional;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileSenderImpl implements FileSender {

    private static final Logger log = LoggerFactory.getLogger(FileSenderImpl.class);
    public static final String UPLOAD_FILE_PATH = "/dmm-data-receiver-service/v2/upload/file";
    private static final String NEW_UPLOAD_PACKAGE_PATH = "/dmm-data-receiver-service/v1/new-upload-package";
    private static final String QUICK_VIEW_PATH = "/hours-engine-service/v1/tachomat/quickview";

    /**
     * Fallback wait when the configured file-upload timeout is missing or cannot be parsed, and
     * the fixed wait for the upload-package and quick-view calls.
     */
    private static final long TIMEOUT_AMOUNT = 3L;
    private static final TimeUnit TIMEOUT_UNIT = TimeUnit.MINUTES;

    /**
     * Raw configuration strings that may be null; they are parsed on each upload attempt, so a bad
     * value falls back to the defaults instead of failing at construction.
     */
    private final String timeoutAmount;
    private final String timeoutUnit;

    private final DmmServerClient dmmServerClient;
    private final RetryEnsurer retryEnsurer;


    /**
     * Hands each attempt to retryEnsurer; tryUploadFile signals a retryable failure by throwing
     * RetryException and otherwise returns a response, including non-2xx server replies.
     */
    @Override
    public Response uploadFile(FileUploadRequest request) {
        return retryEnsurer.retry(this::tryUploadFile, request);
    }

    /**
     * Sends the file bytes as an octet-stream body with the metadata as query parameters, then
     * blocks until the handler completes the future or the configured timeout passes.
     */
    private Response tryUploadFile(FileUploadRequest request) {
        String clientSideFileId = request.getClientSideFileId();
        log.info("Sending a file upload request for a file {}", clientSideFileId);
        HttpRequest<Buffer> httpRequest = dmmServerClient
                .createPostRequest(UPLOAD_FILE_PATH)
                .putHeader("Content-type", "application/octet-stream")
                .addQueryParam("provider", request.getProvider())
                .addQueryParam("source", request.getSource().name())
                .addQueryParam("type", request.getType().name())
                .addQueryParam("uploadPackageId", request.getUploadPackageId())
                .addQueryParam("clientSideFileId", clientSideFileId)
                .addQueryParam("name", request.getFileName())
                .addQueryParam("downloadDate", request.getDownloadDate().toString())
                .addQueryParam("siteId", request.getSiteId());

        // groupId and startDate are optional and must be added before sendBuffer, since the
        // request is sent there.
        request.getGroupId().ifPresent(groupId -> httpRequest.addQueryParam("groupId", groupId.toString()));
        request.getStartDate().ifPresent(startDate -> httpRequest.addQueryParam("startDate", startDate.toString()));

        CompletableFuture<Response> response = new CompletableFuture<>();
        // The handler runs on a Vert.x thread and completes the future that this thread waits on
        // below.
        httpRequest.sendBuffer(Buffer.buffer(request.getFileData()), getResponseFromUploadFile(response));
        try {
            return response.get(getTimeoutAmount(), getTimeoutUnit());
        } catch (TimeoutException e) {
            log.error("File upload {} failed due to timeout, retrying.", clientSideFileId, e);
            throw new RetryException("Upload timeout");
        } catch (ExecutionException | InterruptedException e) {
            log.error("File upload {} request communication exception.", clientSideFileId, e);
            // The handler wraps transport failures in RetryException, so one arrives here as the
            // cause of an ExecutionException; an interrupt has no such cause and ends in a
            // ServerSideExceptionResponse instead of a retry.
            if (e.getCause() instanceof RetryException) {
                log.error("File upload {} failed due to {}, retrying", clientSideFileId, e.getCause().getMessage());
                throw new RetryException(e.getCause().getMessage());
            } else {
                String message = String.format("Could not retrieve response due to %s", e.getMessage());
                log.error("File upload {} response could not be retrieved due to {}", clientSideFileId, message, e);
                return new ServerSideExceptionResponse(message);
            }
        }
    }

    /**
     * Parses the configured amount, so "30" gives 30; null gives 3, and a non-numeric value such
     * as "abc" throws NumberFormatException inside map, which also gives 3.
     */
    private long getTimeoutAmount() {
        try {
            return Optional.ofNullable(timeoutAmount)
                    .map(Long::valueOf)
                    .orElse(TIMEOUT_AMOUNT);
        } catch (NumberFormatException exception) {
            log.warn("Could not parse file upload timeout amount property, default value {} will be used", TIMEOUT_AMOUNT);
            return TIMEOUT_AMOUNT;
        }
    }

    /**
     * Matches the configured unit against TimeUnit names exactly, so "SECONDS" gives SECONDS while
     * "seconds", an unknown name or null all give MINUTES.
     */
    private TimeUnit getTimeoutUnit() {
        return Optional.ofNullable(timeoutUnit)
                .map(unit -> Stream.of(TimeUnit.values())
                        .filter(timeUnit -> timeUnit.name().equals(unit))
                        .findFirst()
                        .orElse(TIMEOUT_UNIT))
                .orElse(TIMEOUT_UNIT);
    }

    @Override
    public UploadPackageDto getNewUploadPackage() throws DataReceiverClientTimeoutException {
        // Capacity one is enough because the handler puts at most one package per request.
        BlockingQueue<UploadPackageDto> uploadPackages = new ArrayBlockingQueue<>(1, true);
        dmmServerClient
                .createGetRequest(NEW_UPLOAD_PACKAGE_PATH)
                .putHeader("Content-type", "application/json")
                .putHeader("Accept", "application/json")
                .send(getResponseFromNewUploadPackage(uploadPackages));
        try {
            // The handler puts nothing for a non-2xx status or a transport failure, so in those
            // cases poll waits the full 3 minutes, returns null, and a
            // DataReceiverClientTimeoutException is thrown.
            UploadPackageDto poll = uploadPackages.poll(TIMEOUT_AMOUNT, TimeUnit.MINUTES);
            if (poll != null) {
                return poll;
            } else {
                throw new DataReceiverClientTimeoutException();
            }
        } catch (InterruptedException e) {
            throw new DataReceiverClientTimeoutException("Could not fetch package id");
        }
    }

    @Override
    public Response uploadCardFileForQuickViewAnalysis(byte[] fileDataRaw) {
        BlockingQueue<Response> response = new ArrayBlockingQueue<>(1, true);
        dmmServerClient
                .createPostRequest(QUICK_VIEW_PATH)
                .putHeader("Content-type", "application/octet-stream")
                .sendBuffer(Buffer.buffer(fileDataRaw), getResponseFromQuickViewEndpoint(response));
        try {
            // A transport failure or a body-parsing error in the handler puts an error response
            // into the queue. This method returns null only if nothing arrives within 3 minutes.
            return response.poll(TIMEOUT_AMOUNT, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            return new ServerSideExceptionResponse("Problem with sending DC data to backend.");
        }
    }

    /**
     * Every HTTP reply, whatever its status, completes the future normally with its status code
     * and body text; only a failed exchange completes it exceptionally, with a RetryException that
     * makes the attempt retryable.
     */
    private Handler<AsyncResult<HttpResponse<Buffer>>> getResponseFromUploadFile(CompletableFuture<Response> response) {
        return ar -> {
            if (ar.succeeded()) {
                HttpResponse<Buffer> result = ar.result();
                response.complete(new SimpleResponse(result.statusCode(), result.bodyAsString()));
            } else {
                response.completeExceptionally(new RetryException(ar.cause().getMessage()));
            }
        };
    }

    private Handler<AsyncResult<HttpResponse<Buffer>>> getResponseFromQuickViewEndpoint(BlockingQueue<Response> response) {
        return ar -> {
            if (ar.succeeded()) {
                HttpResponse<Buffer> result = ar.result();
                try {
                    prepareQuickViewResponse(response, result);
                } catch (InterruptedException e) {
                    // An InterruptedException from put is only logged, which leaves the queue
                    // empty for the caller's poll.
                    log.error("Problem with upload file : {}", e.getMessage());
                } catch (DecodeException e) {
                    log.error("Problem with upload file : {}", e.getMessage());
                    response.offer(new ServerSideExceptionResponse("Could not parse quick view response."));
                }
            } else {
                log.error("Problem with upload file : {}", ar.cause().getMessage());
                response.offer(new ServerSideExceptionResponse("Problem with sending DC data to backend."));
            }
        };
    }

    private Handler<AsyncResult<HttpResponse<Buffer>>> getResponseFromNewUploadPackage(
            BlockingQueue<UploadPackageDto> uploadPackages) {
        return ar -> {
            // Accepts statuses 200 to 299; for example, 199 or 300 fails the range check, is only
            // logged and leaves the queue empty.
            if (ar.succeeded() && (ar.result().statusCode() < HttpResponseStatus.OK.code()
                    || ar.result().statusCode() >= HttpResponseStatus.MULTIPLE_CHOICES.code())) {
                log.error("Problem with get new upload package id: status {}", ar.result().statusCode());
            } else if (ar.succeeded()) {
                HttpResponse<Buffer> result = ar.result();
                try {
                    // bodyAsJson maps the JSON body onto UploadPackageDto before it is handed to
                    // the waiting caller.
                    uploadPackages.put(result.bodyAsJson(UploadPackageDto.class));
                } catch (InterruptedException e) {
                    log.error("Problem with get new upload package id: {}", e.getMessage());
                }
            } else {
                log.error("Problem with get new upload package id: {}", ar.cause().getMessage());
            }
        };
    }

    /**
     * Chooses the body type by status: 200 decodes a QuickViewDto, 204 yields a NoContentResponse
     * with no body, and any other status, such as 400, decodes the body as ErrorResponse; a
     * DecodeException propagates to the handler.
     */
    private void prepareQuickViewResponse(BlockingQueue<Response> response, HttpResponse<Buffer> result)
            throws InterruptedException {
        if (result.statusCode() == HttpResponseStatus.OK.code()){
            response.put(new SimpleResponse(result.statusCode(), result.bodyAsJson(QuickViewDto.class)));
        } else if (result.statusCode() == HttpResponseStatus.NO_CONTENT.code()) {
            response.put(new NoContentResponse(null));
        } else {
            response.put(new SimpleResponse(result.statusCode(), result.bodyAsJson(ErrorResponse.class)));
        }
    }

    public FileSenderImpl(String timeoutAmount, String timeoutUnit, DmmServerClient dmmServerClient,
                          RetryEnsurer retryEnsurer) {
        this.timeoutAmount = timeoutAmount;
        this.timeoutUnit = timeoutUnit;
        this.dmmServerClient = dmmServerClient;
        this.retryEnsurer = retryEnsurer;
    }

}
