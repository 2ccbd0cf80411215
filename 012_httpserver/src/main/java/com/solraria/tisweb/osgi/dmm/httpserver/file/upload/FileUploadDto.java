/*
 * Holds everything needed to upload one tachograph file and turns it into a FileUploadRequest for
 * the REST client. FileUploadEvent.toDto builds it, and FileUploadTask calls asRequest, which sets
 * the upload content type from the tachograph file's type.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.file.upload;

import com.solraria.tisweb.osgi.dmm.device.api.file.TachographFile;
import com.solraria.tisweb.osgi.dmm.device.api.file.TachographType;
import com.solraria.tisweb.osgi.dmm.httpserver.FileSource;
import com.solraria.tisweb.osgi.dmm.httpserver.UploadContentType;
import com.solraria.tisweb.osgi.dmm.httpserver.restclient.FileUploadRequest;

import java.time.Instant;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
@AllArgsConstructor
class FileUploadDto {

    private final String uploadPackageId;
    private final FileSource source;
    private final TachographFile tachographFile;
    private final String token;
    private final String clientSideFileId;
    private final byte[] fileData;
    private final Instant downloadDate;
    private final String fileName;
    private final String siteId;
    private final Long groupId;
    private final LocalDate startDate;

    /**
     * Picks the content type from the tachograph type: DRIVER gives DC, VEHICLE gives VU and
     * SPECIAL gives VDO. Any other type, including a null one, throws, and FileUploadTask turns
     * that into a server-side error response.
     */
    UploadContentType getUploadContentType() throws UnknownContentTypeException {

        if (TachographType.DRIVER.equals(tachographFile.getType())) {
            return UploadContentType.DC;

        } else if (TachographType.VEHICLE.equals(tachographFile.getType())) {
            return UploadContentType.VU;

        } else if (TachographType.SPECIAL.equals(tachographFile.getType())) {
            return UploadContentType.VDO;

        } else {
            throw new UnknownContentTypeException("Could not get upload content type for file: " + fileName);
        }
    }

    /**
     * The request takes the clientSideFileId parameter, not the field of the same name, and does
     * not copy token or tachographFile. An unknown content type throws while the request is being
     * built, so no request is returned.
     */
    public FileUploadRequest asRequest(final String clientSideFileId) throws UnknownContentTypeException {
        return FileUploadRequest.builder()
                .uploadPackageId(uploadPackageId)
                .source(source)
                .clientSideFileId(clientSideFileId)
                .downloadDate(getDownloadDate())
                .fileData(getFileData())
                .fileName(getFileName())
                .groupId(getGroupId())
                .siteId(getSiteId())
                .startDate(getStartDate())
                .type(getUploadContentType())
                .build();
    }

    /**
     * Checked, so every caller of asRequest must handle it. The private constructor means only
     * this class creates it.
     */
    static class UnknownContentTypeException extends Exception {

        private UnknownContentTypeException(String message) {
            super(message);
        }
    }
}
