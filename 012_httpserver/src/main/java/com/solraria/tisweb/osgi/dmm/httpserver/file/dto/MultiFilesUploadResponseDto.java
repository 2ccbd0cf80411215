package com.solraria.tisweb.osgi.dmm.httpserver.file.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Backend reply to a multi-file upload: one status per file ("file-accepted" on success).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MultiFilesUploadResponseDto {
    /**
     * Each entry names its file, so a status can be matched to the file it belongs to.
     */
    private List<FileUploadDto> fileUploadDtoList;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class FileUploadDto {
        private String fileName;
        private String status;
    }
}
