/*
 * Runs one upload. It stores the event's token in the security context, resolves the event into a
 * request, sends it with FileSender and broadcasts the result as a FileUploadStatus over the
 * websocket. uploadFile converts each declared failure into an error Response, so run sends a
 * status message on success and on each handled failure.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.file.upload;

import com.solraria.tisweb.osgi.dmm.httpserver.authenication.SecurityContextService;
import com.solraria.tisweb.osgi.dmm.httpserver.downloadkey.ErrorResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.file.InvalidFileIdException;
import com.solraria.tisweb.osgi.dmm.httpserver.restclient.FileSender;
import com.solraria.tisweb.osgi.dmm.httpserver.restclient.RetryException;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.BadRequestResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.NotFoundResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.ServerSideExceptionResponse;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FileUploadTask implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(FileUploadTask.class);
    /**
     * Error code sent both when the server rejects the upload for a reason other than a duplicate
     * and when the sender exhausts its retries.
     */
    private static final String DMM_CONNECTION_ERROR =  "cannot-connect-to-tm";

    private final FileUploadEvent event;
    private final FileSender fileSender;
    private final FileUploadWebSocketController fileUploadController;
    private final SecurityContextService securityContextService;

    @Override
    public void run() {

        // Saved on the pool thread that runs this task, before any file is read or request is
        // sent.
        securityContextService.saveAuthorizationToken(event.getToken());
        Response uploadFileResponse = uploadFile(event);
        FileUploadStatus status = new FileUploadStatus(event.getUploadPackageId(),event.getClientSideFileId(),uploadFileResponse);
        // Broadcast to every client connected on the status path, not only the client that asked
        // for the upload.
        fileUploadController.sendMessage(status);
    }

    private Response uploadFile(final FileUploadEvent event) {
        try {
            String clientSideFileId = event.getClientSideFileId();
            String uploadPackageId = event.getUploadPackageId();
            log.info("Uploading file with file id {} and upload package {}",clientSideFileId,uploadPackageId);


            // A null or empty id returns a bad request at once, before any lookup, file read or
            // timing.
            if (StringUtils.isEmpty(clientSideFileId)) {

                log.error("Provided file id is empty");
                return new BadRequestResponse(new ErrorResponse("Provided file id is empty"));
            }

            final StopWatch sw = StopWatch.createStarted();

            // toDto can throw InvalidFileIdException, TachographFileNotFoundException or
            // IOException, and asRequest can throw UnknownContentTypeException. The send itself
            // can throw RetryException.
            final FileUploadDto dto = event.toDto();
            final Response response = fileSender.uploadFile(dto.asRequest(clientSideFileId));

            // The time covers reading the file, building the request and sending it.
            final long time = sw.getTime(TimeUnit.MILLISECONDS);

            // Checked in order. A 2xx returns the sender's response unchanged. A duplicate-file
            // response becomes a server-side error with code file-already-exists. Anything else is
            // logged with its result and becomes the connection error code.
            if (response.is2xx()) {
                log.info("Uploaded file with file id {} and upload package {} in {} ms",clientSideFileId,uploadPackageId,time);
                return response;
            } else if (response.isFileExist(response)) {
                return new ServerSideExceptionResponse(new ErrorResponse("file-already-exists"));
            } else {
                log.error("Could not upload file {} due to: {}", clientSideFileId, response.getResult());
                return new ServerSideExceptionResponse(new ErrorResponse(DMM_CONNECTION_ERROR));
            }

        } catch (IOException e) {
            // The IOException message goes back to the client as the error text.
            log.error("Could not access the uploaded file {} due to {}", event.getClientSideFileId(),e.getMessage());
            return new ServerSideExceptionResponse(new ErrorResponse(e.getMessage()));
        } catch (InvalidFileIdException e) {
            log.error("Could not create an instance of UUID from the provided file id value: {}", event.getClientSideFileId());
            return new ServerSideExceptionResponse(new ErrorResponse(e.getMessage()));
        } catch (FileUploadEvent.TachographFileNotFoundException e) {
            log.error(e.getMessage());
            // Of the handled failures, only a missing tachograph file yields a not-found response;
            // the rest become server-side errors.
            return new NotFoundResponse(new ErrorResponse("Not found"));
        } catch (FileUploadDto.UnknownContentTypeException e) {
            log.error(e.getMessage());
            return new ServerSideExceptionResponse(new ErrorResponse(e.getMessage()));
        } catch (RetryException e) {
            log.error("Exhausted retry limit. Could not upload a file {} due to: {}",  event.getClientSideFileId(),e.getMessage(), e);
            return new ServerSideExceptionResponse(new ErrorResponse(DMM_CONNECTION_ERROR));
        }
    }

    public FileUploadTask(final FileUploadEvent event,
                          final FileSender fileSender,
                          final FileUploadWebSocketController fileUploadController,
                          final SecurityContextService securityContextService) {
        this.event = event;
        this.fileSender = fileSender;
        this.fileUploadController = fileUploadController;
        this.securityContextService = securityContextService;
    }
}
