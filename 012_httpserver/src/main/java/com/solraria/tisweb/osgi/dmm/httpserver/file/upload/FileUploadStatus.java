/*
 * A websocket message carrying the outcome of one file upload, tied to its upload package and
 * client-side file id so a client can match it to the file it asked for. FileUploadTask builds it
 * and FileUploadWebSocketController sends it as JSON.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.file.upload;

import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.DefaultWebSocketMessage;

public class FileUploadStatus extends DefaultWebSocketMessage {

    private final String uploadPackageId;
    private final String clientSideFileId;
    /**
     * Either the sender's successful response or an error response built by FileUploadTask.
     */
    private final Response response;

    public FileUploadStatus(final String uploadPackageId, final String clientSideFileId, final Response response) {
        this.uploadPackageId = uploadPackageId;
        this.clientSideFileId = clientSideFileId;
        this.response = response;
    }

    public String getUploadPackageId() {
        return uploadPackageId;
    }

    public String getClientSideFileId() { return clientSideFileId; }

    public Response getResponse() {
        return this.response;
    }
}
