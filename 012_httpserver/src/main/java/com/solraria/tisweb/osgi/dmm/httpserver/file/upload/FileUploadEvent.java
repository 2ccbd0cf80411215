/*
 * Describes a request to upload one file and resolves it into a FileUploadDto. toDto parses the
 * client's file id and looks it up through the injected mapper function. It then reads the whole
 * file from disk and copies the event's package id, source, token, site and group alongside the
 * file data. Each failing step raises its own checked exception, and FileUploadTask maps each one
 * to an error response.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.file.upload;

import com.solraria.tisweb.osgi.dmm.device.api.file.TachographFile;
import com.solraria.tisweb.osgi.dmm.device.api.file.TachographFileId;
import com.solraria.tisweb.osgi.dmm.httpserver.FileSource;
import com.solraria.tisweb.osgi.dmm.httpserver.file.FileIdDto;
import com.solraria.tisweb.osgi.dmm.httpserver.file.InvalidFileIdException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Optional;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
@AllArgsConstructor
public class FileUploadEvent {

    private final String uploadPackageId;
    private final FileIdDto fileIdDto;
    private final FileSource source;
    /**
     * Supplied by whoever builds the event. An empty Optional means no tachograph file exists for
     * the id, and toDto then throws TachographFileNotFoundException.
     */
    private final Function<TachographFileId, Optional<TachographFile>> tachographFileMapper;
    private final String token;
    private final String siteId;
    private final Long groupId;

    /**
     * Wraps the IllegalArgumentException from TachographFileId.valueOf in a checked
     * InvalidFileIdException, so a malformed id surfaces as a declared error.
     */
    private TachographFileId getTachographFileId() throws InvalidFileIdException {
        try {
            return TachographFileId.valueOf(fileIdDto.getId());
        } catch (IllegalArgumentException e) {
            throw new InvalidFileIdException("Wrong file id format", e);
        }
    }

    /**
     * Returns the raw id as the client sent it, unparsed. FileUploadTask checks it for emptiness
     * before calling toDto.
     */
    public String getClientSideFileId() {
        return fileIdDto.getId();
    }

    public FileUploadDto toDto() throws InvalidFileIdException, TachographFileNotFoundException, IOException {
        final TachographFile tachographFile = tachographFileMapper
                .apply(getTachographFileId())
                .orElseThrow(() -> new TachographFileNotFoundException("Could not find techograph file for id: " + fileIdDto.getId()));

        final File file = tachographFile.getFile();

        // Loads the entire file into memory. An IOException from reading propagates to the caller.
        final byte[] fileData = Files.readAllBytes(file.toPath());
        final Instant downloadDate = tachographFile.getInfo().getDownloadDate();
        // Taken from the resolved tachograph file rather than the raw client id. asRequest still
        // sends the id that the task passes in.
        final String clientSideFileId = tachographFile.getId().getValue();
        final String fileName = file.getName();

        // startDate is set to null on this path, so every request built from an event carries no
        // start date.
        return FileUploadDto.builder()
                .clientSideFileId(clientSideFileId)
                .downloadDate(downloadDate)
                .tachographFile(tachographFile)
                .fileData(fileData)
                .fileName(fileName)
                .source(source)
                .token(token)
                .uploadPackageId(uploadPackageId)
                .siteId(siteId)
                .groupId(groupId)
                .startDate(null)
                .build();
    }

    static class TachographFileNotFoundException extends Exception {
        private TachographFileNotFoundException(String message) {
            super(message);
        }
    }
}
