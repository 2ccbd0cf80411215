/*
 * Exposes three POST routes that hand hard-drive file operations to a shared HddReader: listing
 * files by extension, uploading files, and deleting a file by id. Each handler reads the body in
 * its own way and returns the reader's Response unchanged. A missing body short-circuits to a 400
 * response without touching the reader.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.controller;

import com.solraria.tisweb.osgi.dmm.device.api.hdd.ExtensionDetails;
import com.solraria.tisweb.osgi.dmm.httpserver.file.dto.FilesDto;
import com.solraria.tisweb.osgi.dmm.httpserver.hdd.HddReader;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.EndpointProvider;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.EndpointDefinition;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class HddReaderFilesEndpointController implements EndpointProvider {
    private static final Logger log = LoggerFactory.getLogger(HddReaderFilesEndpointController.class);

    private static final String GET_FILES_URI = "/api/v1/hdd/files";
    private static final String UPLOAD_URI = "/api/v1/hdd/upload";
    private static final String DELETE_URI = "/api/v1/hdd/delete";

    private static final String USE_DEFAULT_PATH_PARAMETER = "useDefaultPath";

    private final HddReader hddReader;

    @Override
    public List<EndpointDefinition> getDefinitions() {
        PostEndpointDefinition files = new PostEndpointDefinition(GET_FILES_URI, true, this::getFiles);
        PostEndpointDefinition upload = new PostEndpointDefinition(UPLOAD_URI, true, this::upload);
        PostEndpointDefinition delete = new PostEndpointDefinition(DELETE_URI, true, this::delete);

        // Arrays.asList gives a fixed-size list, so callers cannot add routes to it.
        return Arrays.asList(files, upload, delete);
    }

    private Response getFiles(RequestHandler.RequestDescriptor request) {
        Optional<FileListRequestDto> requestDto = request.getBodyAs(FileListRequestDto.class);
        // parseBoolean yields true only for a case-insensitive "true". A null parameter or other
        // text such as "1" or "yes" gives false, so the default path is opt-in.
        boolean useDefaultPath = Boolean.parseBoolean(request.getParam(USE_DEFAULT_PATH_PARAMETER));
        // An empty Optional from getBodyAs leads to the 400. The fallback object is built on every
        // call but only returned in that case.
        return requestDto
                .map(r -> hddReader.getFilesList(r.getFileExtensions(), useDefaultPath))
                .orElse(new BadRequestResponse("Request body does not contain file list data"));
    }

    private Response upload(RequestHandler.RequestDescriptor request) {
        var body = request.getBodyAs(FilesDto.class);

        if (!body.isPresent()) {
            log.error("Missing fileId parameter");
            return new BadRequestResponse("Request body does not contain fileId");
        } else try {
            FilesDto bodyContent = body.get();
            return hddReader.uploadFiles(bodyContent);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Response delete(RequestHandler.RequestDescriptor request) {
        var body = request.getBodyAsString();

        if (!body.isPresent()) {
            log.error("Missing fileId parameter");
            return new BadRequestResponse("Request body does not contain fileId");
        } else {
            try {
                // Only the top-level id field is used, as text: for {"id":42} the reader gets
                // "42". A missing id makes get return null and asText throw, which the catch turns
                // into a 400 like any parse error.
                return hddReader.deleteFile(new ObjectMapper().readTree(body.get()).get("id").asText());
            } catch (Exception e) {
                log.error("Failed to parse the delete request", e);
                return new BadRequestResponse("Failed to process the delete request");
            }
        }
    }

    @Data
    static class FileListRequestDto {
        private List<ExtensionDetails> fileExtensions;
    }

}
