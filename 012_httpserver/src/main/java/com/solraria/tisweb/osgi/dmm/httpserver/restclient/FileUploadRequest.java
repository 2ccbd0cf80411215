/*
 * Immutable upload request for one file, built through the Lombok builder. Group id and start date
 * are stored as nullable fields but read back as Optional, and the provider comes from a constant
 * rather than a field.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.restclient;

import com.solraria.tisweb.osgi.dmm.httpserver.FileSource;
import com.solraria.tisweb.osgi.dmm.httpserver.UploadContentType;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Value;

@Builder
@Value
@AllArgsConstructor
@EqualsAndHashCode
public class FileUploadRequest {

    private static final String DMM_CLIENT_PROVIDER = "DMMClient";

    String uploadPackageId;
    String clientSideFileId;
    FileSource source;
    UploadContentType type;
    String fileName;
    Instant downloadDate;
    byte[] fileData;
    String siteId;
    Long groupId;
    LocalDate startDate;

    /**
     * When the request was built without a group id this returns an empty Optional, so callers
     * never handle the null themselves.
     */
    public Optional<Long> getGroupId() {
        return Optional.ofNullable(groupId);
    }

    public Optional<LocalDate> getStartDate() {
        return Optional.ofNullable(startDate);
    }

    public String getProvider() {
        return DMM_CLIENT_PROVIDER;
    }
}
