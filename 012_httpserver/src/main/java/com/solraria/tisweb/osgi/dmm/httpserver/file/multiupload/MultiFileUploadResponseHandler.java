/*
 * Interprets the upload service's responses for multi file uploads. mapResponse parses the
 * response result text as JSON into a MultiFilesUploadResponseDto with a per-instance
 * ObjectMapper. handleResponseToWebSocket pushes one success or error message per returned file
 * over the web socket service. handleBlockingResponseForDriverCard collapses a single-file answer
 * into an OkResponse or a ServerSideExceptionResponse for a synchronous caller.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.file.multiupload;

import com.solraria.tisweb.osgi.dmm.httpserver.file.dto.MultiFilesUploadResponseDto;
import com.solraria.tisweb.osgi.dmm.httpserver.file.websocket.FileUploadWebSocketService;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.OkResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.ServerSideExceptionResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class MultiFileUploadResponseHandler {

    private final FileUploadWebSocketService fileUploadWebSocketService;
    /**
     * Lombok leaves initialized final fields out of the all-args constructor, so the constructor
     * takes only the web socket service.
     */
    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * Status value that marks a file as accepted; any other status, including null, counts as a
     * failure.
     */
    private static final String FILE_ACCEPTED = "file-accepted";

    private MultiFilesUploadResponseDto mapResponse(Response response) throws JsonProcessingException {
        // Parses the textual form of the result; unparsable or mismatched JSON reaches the callers
        // as JsonProcessingException.
        return mapper.readValue(response.getResult().toString(), MultiFilesUploadResponseDto.class);
    }

    /**
     * handle response whether file upload to TM is success or not
     *
     * @param response          {@link Response} from TM
     * @param correlationIdList list of file names
     */
    public void handleResponseToWebSocket(Response response, List<String> correlationIdList) {
        if (response.is2xx()) {
            try {
                MultiFilesUploadResponseDto multiFilesUploadResponseDto = mapResponse(response);
                // Messages are keyed by the file name in each returned entry, not by
                // correlationIdList, so files absent from the response get no message.
                multiFilesUploadResponseDto.getFileUploadDtoList().forEach(dto -> {
                    String fileId = dto.getFileName();
                    String status = dto.getStatus();
                    if (Objects.equals(status, FILE_ACCEPTED)) {
                        fileUploadWebSocketService.sendSuccessMessage(fileId);
                    } else {
                        fileUploadWebSocketService.sendServerSideErrorMessage(fileId, status);
                    }
                });
            } catch (JsonProcessingException e) {
                log.error("Could not handle response {} due to: {}", response.getResult(), e.getMessage());
                // When parsing fails, no per-file status is known, so every file of the package
                // receives the same error.
                fileUploadWebSocketService.sendServerSideErrorMessagesForMultipleFiles(correlationIdList, "cannot-handle-response");
            }
        } else {
            log.error("Could not upload files due to: {}", response.getResult());
            // Any non-2xx status marks all files of the package with a connection error code.
            fileUploadWebSocketService.sendServerSideErrorMessagesForMultipleFiles(correlationIdList, "cannot-connect-to-tm");
        }
    }

    /**
     * Map the blocking response of a driver card file upload to an ok or server side error response
     *
     * @param response {@link Response} from TM
     * @return {@link Response} for the driver card upload
     */
    public Response handleBlockingResponseForDriverCard(Response response) {
        try {
            // Unlike the web socket path, this path does not check the status code; only the
            // parsed body decides the result.
            MultiFilesUploadResponseDto multiFilesUploadResponseDto = mapResponse(response);
            // Exactly one entry is required; an empty list or several entries both give a server
            // side error.
            if (multiFilesUploadResponseDto.getFileUploadDtoList().size() == 1) {
                MultiFilesUploadResponseDto.FileUploadDto dto = multiFilesUploadResponseDto.getFileUploadDtoList().get(0);
                String status = dto.getStatus();
                if (Objects.equals(status, FILE_ACCEPTED)) {
                    return new OkResponse();
                } else {
                    log.error("Could not upload driver card data, response status: {}, id: {}", status, dto.getFileName());
                    return new ServerSideExceptionResponse();
                }
            } else {
                log.error("Error during upload, response : {}", multiFilesUploadResponseDto);
                return new ServerSideExceptionResponse();
            }
        } catch (JsonProcessingException e) {
            log.error("Could not handle response {} due to: {}", response.getResult(), e.getMessage());
            return new ServerSideExceptionResponse();
        }
    }
}
