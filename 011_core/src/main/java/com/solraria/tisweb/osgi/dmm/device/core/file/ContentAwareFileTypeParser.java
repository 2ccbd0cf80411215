/*
 * Classifies a file as driver card, vehicle unit or VDO data. It passes the file name and its full
 * contents to the uploaded file type parser, then maps the resulting domain type to the parser
 * API's FileType.
 */
package com.solraria.tisweb.osgi.dmm.device.core.file;

import com.solraria.tisweb.dmm.dtco.parser.api.FileType;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.UploadedFileTypeParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Optional;

import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

@UtilityClass
@Slf4j
public class ContentAwareFileTypeParser {

    public static Optional<FileType> judgeType(File file) {

        try {
            // The whole file is read into memory. A read error is logged and the method returns
            // empty.
            Optional<com.solraria.tisweb.dmm.domain.file.FileType> fileTypeOptional = UploadedFileTypeParser.checkFileType(file.getName(), Files.readAllBytes(file.toPath()));

            Optional<FileType> result = Optional.empty();

            if (fileTypeOptional.isPresent()) {
                switch (fileTypeOptional.get()) {
                    case DC:
                        result = Optional.of(FileType.DRIVER_CARD);
                        break;
                    case VU:
                        result = Optional.of(FileType.VEHICLE_UNIT);
                        break;
                    case VDO:
                        result = Optional.of(FileType.VDO);
                        break;
                    // Any other domain type has no API counterpart and yields empty.
                    default:
                        result = Optional.empty();
                        break;
                }
            }

            return result;

        } catch (IOException e) {
            log.error("Error while reading file : {}", e.getMessage());
        }

        return Optional.empty();
    }


}
