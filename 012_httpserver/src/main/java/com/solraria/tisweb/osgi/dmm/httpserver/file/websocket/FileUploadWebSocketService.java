/*
 * Turns per-file upload outcomes into FileUploadStatus messages and hands them to
 * FileUploadWebSocketController for broadcast. Each public method builds a Response of the
 * matching kind: ok, not found, or server error carrying an ErrorResponse text. Every one goes
 * through sendMessage, which pairs the response with the file id.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.file.websocket;

import com.solraria.tisweb.osgi.dmm.httpserver.downloadkey.ErrorResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.file.dto.FileUploadStatus;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.NotFoundResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.OkResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.ServerSideExceptionResponse;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class FileUploadWebSocketService {

    private final FileUploadWebSocketController fileUploadWebSocketController;

    public void sendSuccessMessage(String fileId) {
        final Response response = new OkResponse();
        sendMessage(fileId, response);
    }

    public void sendNotFoundMessage(String fileId, String message) {
        final Response response = new NotFoundResponse(new ErrorResponse(message));
        sendMessage(fileId, response);
    }

    public void sendServerSideErrorMessagesForMultipleFiles(List<String> ids, String message) {
        // Sends one separate error message per id, each with the same text; an empty list sends
        // nothing.
        ids.forEach(id -> sendServerSideErrorMessage(id, message));
    }

    public void sendServerSideErrorMessage(String fileId, String message) {
        final Response response = new ServerSideExceptionResponse(new ErrorResponse(message));
        sendMessage(fileId, response);
    }

    public void sendMessage(String fileId, Response response) {
        // Pairing the id with the response makes each status message refer to exactly one file.
        final FileUploadStatus fileUploadStatus = new FileUploadStatus(fileId, response);
        fileUploadWebSocketController.sendMessage(fileUploadStatus);
    }
}
