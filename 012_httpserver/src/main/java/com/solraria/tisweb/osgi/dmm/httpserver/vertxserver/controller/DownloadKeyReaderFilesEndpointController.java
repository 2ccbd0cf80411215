/*
 * Maps four download key reader routes to handlers that turn request bodies into calls on the
 * DownloadKeyReader and return its responses. The file list, upload and delete routes are POST,
 * and status is GET. The handlers that read a body answer with a bad request response when it is
 * absent. Upload rethrows IO failures as unchecked exceptions, while delete turns any failure into
 * a bad request.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.controller;

import com.solraria.tisweb.osgi.dmm.device.api.hdd.ExtensionDetails;
import com.solraria.tisweb.osgi.dmm.httpserver.downloadkey.DownloadKeyReader;
import com.solraria.tisweb.osgi.dmm.httpserver.file.dto.FilesDto;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.EndpointProvider;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.EndpointDefinition;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.GetEndpointDefinition;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.PostEndpointDefinition;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.RequestHandler;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.BadRequestResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import lombok.Data;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class DownloadKeyReaderFilesEndpointController implements EndpointProvider {

    private static final String STATUS_URI = "/api/v1/dlk/status";
    private static final String GET_FILES_URI = "/api/v1/dlk/files";
    private static final String UPLOAD_URI = "/api/v1/dlk/upload";
    private static final String DELETE_URI = "/api/v1/dlk/delete";

    private final DownloadKeyReader downloadKeyReader;

    @Override
    public List<EndpointDefinition> getDefinitions() {
        // Listing files is a POST because the handler reads the wanted extensions from the request
        // body.
        PostEndpointDefinition files =
                new PostEndpointDefinition(GET_FILES_URI, true, this::getFiles);

        GetEndpointDefinition status =
                new GetEndpointDefinition(false, true, STATUS_URI, this::getStatus);

        PostEndpointDefinition upload =
                new PostEndpointDefinition(UPLOAD_URI, true, this::upload);

        PostEndpointDefinition delete =
                new PostEndpointDefinition(DELETE_URI, true, this::delete);

        return Arrays.asList(files, status, upload, delete);
    }

    private Response getFiles(RequestHandler.RequestDescriptor request) {
        // An empty Optional from getBodyAs leads to the bad request response. A present body whose
        // fileExtensions field is missing is passed on as a null list.
        return request.getBodyAs(FileListRequestDto.class)
                .map(r -> downloadKeyReader.getFilesList(r.getFileExtensions()))
                .orElse(new BadRequestResponse("Request body does not contain file list data"));
    }

    private Response getStatus(RequestHandler.RequestDescriptor request) {
        return downloadKeyReader.getStatus();
    }

    private Response upload(RequestHandler.RequestDescriptor request) {
        Optional<FilesDto> body = request.getBodyAs(FilesDto.class);
        if (!body.isPresent()) {
            log.error("Missing fileId parameter");
            return new BadRequestResponse("Request body does not contain fileId");
        }
        try {
            FilesDto bodyContent = body.get();
            // An IOException from the upload is wrapped in IllegalStateException, so it leaves the
            // handler as an exception instead of becoming a bad request response.
            return downloadKeyReader.uploadFiles(bodyContent.getFileIds(), bodyContent.getUploadPackageId());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Response delete(RequestHandler.RequestDescriptor request) {
        Optional<String> body = request.getBodyAsString();
        if (!body.isPresent()) {
            log.error("Missing fileId parameter");
            return new BadRequestResponse("Request body does not contain fileId");
        }
        try {
            // The body is parsed as JSON and its "id" field is read as text, for example
            // {"id":"42"} gives "42". A missing id makes get return null, and the resulting
            // NullPointerException is caught below like a parse error.
            return downloadKeyReader.deleteFile(new ObjectMapper().readTree(body.get()).get("id").asText());
        } catch (Exception e) {
            log.error("Failed to parse the delete request", e);
            return new BadRequestResponse("Failed to process the delete request");
        }
    }

    /**
     * Binds JSON such as {"fileExtensions":[...]} through the Lombok-generated setter.
     */
    @Data
    static class FileListRequestDto {
        private List<ExtensionDetails> fileExtensions;
    }

}
