/*
 * Response shape listing, per client file id, whether that file exists. The builder starts files
 * as an empty ArrayList instead of null when it is not set.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.restclient;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@AllArgsConstructor
@Builder
public class FileStatusResponseDto {

    @Builder.Default
    private List<FileStatusDto> files = new ArrayList<>();

    @Getter
    @ToString
    @AllArgsConstructor
    @Builder
    public static class FileStatusDto {
        private final String clientFileId;
        private final boolean exists;
    }
}
