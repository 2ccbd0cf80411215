/*
 * Sends files to backend services through DmmServerClient and turns the asynchronous Vert.x
 * callbacks into blocking calls. uploadMultiFile builds a multipart form with one part per file
 * and adds query parameters from the DTO. It then waits on a CompletableFuture that the response
 * handler completes, and turns timeouts and transport failures into RetryException for
 * RetryEnsurer. uploadCardFileForQuickViewAnalysis posts raw bytes and waits on a one-slot queue
 * that its handler fills with a decoded response.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.restclient;

import static java.util.Objects.nonNull;

import com.solraria.tisweb.osgi.dmm.httpserver.downloadkey.ErrorResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.file.dto.MultiFileUploadDto;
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
import io.vertx.ext.web.multipart.MultipartForm;

import java.util.Optional;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class MultiFileSenderImpl implements MultiFileSender {

    protected static final String UPLOAD_FILE_PATH = "/dmm-data-receiver-service/v2/upload/files";
    protected static final String QUICK_VIEW_PATH = "/hours-engine-service/v1/tachomat/quickview";
    private static final String PROVIDER = "DMMClient";
    /**
     * Fallback of 3 minutes, used when the configured amount is null or not a number, or the
     * configured unit is null or unknown.
     */
    private static final long TIMEOUT_AMOUNT = 3;
    private static final TimeUnit TIMEOUT_UNIT = TimeUnit.MINUTES;

    /**
     * Configured timeout as text, parsed again on every upload attempt by getTimeoutAmount and
     * getTimeoutUnit.
     */
    private final String timeoutAmount;
    private final String timeoutUnit;
    private final DmmServerClient dmmServerClient;
    private final RetryEnsurer retryEnsurer;

    @Override
    public Response uploadMultiFile(MultiFileUploadDto multiFileUploadDto) {
        // Hands each attempt and the DTO to retryEnsurer.retry. An attempt signals a failure worth
        // repeating by throwing RetryException.
        return retryEnsurer.retry(this::tryMultiFileUpload, multiFileUploadDto);
    }

    private Response tryMultiFileUpload(MultiFileUploadDto multiFileUploadDto) {
        MultipartForm multipartForm = MultipartForm.create();
        // Every file becomes a form-data part named "file" with its own file name and octet-stream
        // type. An empty list gives a form with no parts.
        multiFileUploadDto.getFileDataList().forEach(fileDto -> {
            Buffer buffer = Buffer.buffer(fileDto.getFileData());
            multipartForm.binaryFileUpload("file", fileDto.getFileName(), buffer, "application/octet-stream");
        });

        HttpRequest<Buffer> httpRequest = dmmServerClient.createPostRequest(UPLOAD_FILE_PATH)
            .putHeader("Content-type", "multipart/form-data")
            .addQueryParam("provider", PROVIDER)
            .addQueryParam("source", multiFileUploadDto.getSource().getSource());

        // uploadPackageId is sent only when it is non-null. siteId, groupId and startDate arrive
        // as Optional and are added only when present, groupId and startDate in their toString
        // form.
        if (nonNull(multiFileUploadDto.getUploadPackageId())) {
            httpRequest.addQueryParam("uploadPackageId", multiFileUploadDto.getUploadPackageId());
        }

        multiFileUploadDto.getSiteId().ifPresent(siteId -> httpRequest.addQueryParam("siteId", siteId));
        multiFileUploadDto.getGroupId().ifPresent(groupId -> httpRequest.addQueryParam("groupId", groupId.toString()));
        multiFileUploadDto.getStartDate().ifPresent(startDate -> httpRequest.addQueryParam("startDate", startDate.toString()));

        CompletableFuture<Response> response = new CompletableFuture<>();
        // With false, several parts that share the name "file" stay separate form-data parts
        // instead of being grouped into one multipart/mixed part.
        httpRequest.multipartMixed(false);
        httpRequest.sendMultipartForm(multipartForm, getResponseFromUploadFile(response));

        try {
            // Blocks the calling thread until the handler completes the future or the configured
            // timeout passes.
            return response.get(getTimeoutAmount(), getTimeoutUnit());
        } catch (TimeoutException e) {
            log.error("File upload failed due to timeout, retrying.", e);
            throw new RetryException("Upload timeout");
        } catch (ExecutionException | InterruptedException e) {
            log.error("File upload request communication exception.", e);
            if (e.getCause() instanceof RetryException) {
                log.error("File upload failed due to {}, retrying", e.getCause().getMessage());
                throw new RetryException(e.getCause().getMessage());
            }
            String message = String.format("Could not retrieve response due to %s", e.getMessage());
            log.error("File upload response: {}", message, e);
            return new ServerSideExceptionResponse(message);
        }
    }

    private Handler<AsyncResult<HttpResponse<Buffer>>> getResponseFromUploadFile(CompletableFuture<Response> response) {
        return ar -> {
            // Every HTTP status, error codes included, completes the future normally. Only a
            // failed request becomes a RetryException.
            if (ar.succeeded()) {
                HttpResponse<Buffer> result = ar.result();
                response.complete(new SimpleResponse(result.statusCode(), result.bodyAsString()));
            } else {
                response.completeExceptionally(new RetryException(ar.cause().getMessage()));
            }
        };
    }

    /**
     * Parses timeoutAmount as a long. Null falls back to 3, and text that is not a number, such as
     * "3m", makes Long.valueOf throw and also falls back to 3.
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
     * Compares timeoutUnit exactly with the TimeUnit constant names. "SECONDS" selects seconds,
     * while "seconds", an unknown name or null gives MINUTES.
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
    public Response uploadCardFileForQuickViewAnalysis(byte[] multiParts) {
        // Capacity one, because the handler puts at most one response for this request and the
        // caller takes it with poll.
        BlockingQueue<Response> response = new ArrayBlockingQueue<>(1, true);

        dmmServerClient.createPostRequest(QUICK_VIEW_PATH)
                .putHeader("Content-type", "application/octet-stream")
                .sendBuffer(Buffer.buffer(multiParts), getResponseFromQuickViewEndpoint(response));

        try {
            // Unlike the upload, this call ignores the configured timeout. It returns null if no
            // response arrives within 3 minutes.
            return response.poll(TIMEOUT_AMOUNT, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            // An interrupt while waiting is reported as an error response instead of being
            // rethrown.
            return new ServerSideExceptionResponse("Problem with sending DC data to backend");
        }
    }

    private Handler<AsyncResult<HttpResponse<Buffer>>> getResponseFromQuickViewEndpoint(BlockingQueue<Response> response) {
        return ar -> {
            if (ar.succeeded()) {
                HttpResponse<Buffer> result = ar.result();
                try {
                    prepareQuickViewResponse(response, result);
                } catch (InterruptedException e) {
                    log.error("Problem with upload file : {}", e.getMessage(), e);
                } catch (DecodeException e) {
                    log.error("Problem with upload file : {}", e.getMessage(), e);
                    // bodyAsJson threw before any put, so the queue is still empty and offer
                    // succeeds.
                    response.offer(new ServerSideExceptionResponse("Could not parse quick view response."));
                }
            } else {
                // A failed request is logged and answered with a server-side error response.
                log.error("Problem with upload file : {}", ar.cause().getMessage());
                response.offer(new ServerSideExceptionResponse("Problem with sending DC data to backend"));
            }
        };
    }

    /**
     * Runs inside the response handler and fills the single-slot queue that belongs to this
     * request, which is empty at this point.
     */
    private void prepareQuickViewResponse(BlockingQueue<Response> response, HttpResponse<Buffer> result) throws InterruptedException {
        if (result.statusCode() == HttpResponseStatus.OK.code()) {
            // The 200 body is parsed as QuickViewDto, and any other non-204 body as ErrorResponse;
            // a 200 body that does not fit becomes a server-side error, an error body that does
            // not fit is passed on as text.
            response.put(new SimpleResponse(result.statusCode(), result.bodyAsJson(QuickViewDto.class)));
        } else if (result.statusCode() == HttpResponseStatus.NO_CONTENT.code()) {
            // A 204 carries no body, so nothing is parsed.
            response.put(new NoContentResponse(null));
        } else {
            try {
                response.put(new SimpleResponse(result.statusCode(), result.bodyAsJson(ErrorResponse.class)));
            } catch (DecodeException e) {
                log.error("Problem with upload file : {}", e.getMessage(), e);
                response.put(new SimpleResponse(result.statusCode(), result.bodyAsString()));
            }
        }
    }
}
