package com.solraria.tisweb.osgi.dmm.httpserver.downloadkey;

import com.solraria.tisweb.osgi.dmm.device.api.file.TachographFile;
import com.solraria.tisweb.osgi.dmm.device.api.file.TachographType;
import com.solraria.tisweb.osgi.dmm.device.api.file.info.FileContentInfo;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Value;

/**
 * The answer of the file-list routes (download key and HDD): the files found in a directory,
 * grouped by what the backend said about them, each with its display label.
 */
@Getter
public class TachographFilesDto {

    private final List<TachographFileDto> newFiles;
    private final List<TachographFileDto> duplicateFiles;
    private final List<TachographFileDto> uploadedFiles;
    private final List<TachographFileDto> tooBigFiles;
    /**
     * Passed through unchanged; it is not converted like the file lists.
     */
    private final String directoryPath;

    public TachographFilesDto(List<TachographFile> newFiles, List<TachographFile> duplicateFiles,
                              List<TachographFile> uploadedFiles, List<TachographFile> tooBigFiles,
                              TachographFileLabelProvider labelProvider, String directoryPath) {
        // Each group is converted on its own and keeps its order. An empty list gives an empty
        // list; a null list fails here.
        this.newFiles = toDtos(newFiles, labelProvider);
        this.duplicateFiles = toDtos(duplicateFiles, labelProvider);
        this.uploadedFiles = toDtos(uploadedFiles, labelProvider);
        this.tooBigFiles = toDtos(tooBigFiles, labelProvider);
        this.directoryPath = directoryPath;
    }

    private static List<TachographFileDto> toDtos(Collection<TachographFile> files, TachographFileLabelProvider labelProvider) {
        return files.stream()
                .map(file -> new TachographFileDto(file.getId(), labelProvider.getLabel(file), file.getType(),
                        file.<FileContentInfo>getInfo().getDownloadDate()))
                .collect(Collectors.toList());
    }

    /**
     * One file as the browser sees it: the id to upload or delete it by, its label and type, and
     * the download date read from it.
     */
    @Value
    public static class TachographFileDto {
        String id;
        String label;
        TachographType type;
        Instant downloadDate;
    }

    /**
     * What the backend's duplicate check said about a file.
     */
    public enum FileMessageType {
        NOT_EXIST,
        ALREADY_EXIST,
        /**
         * isExists never returns this value.
         */
        DUPLICATE_IN_REQUEST;

        /**
         * true gives ALREADY_EXIST; false or unknown (null) gives NOT_EXIST.
         */
        public static FileMessageType isExists(Boolean exists) {
            // Boolean.TRUE.equals avoids unboxing, which would throw NullPointerException on null.
            return Boolean.TRUE.equals(exists) ? ALREADY_EXIST : NOT_EXIST;
        }
    }
}
