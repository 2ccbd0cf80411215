/*
 * Accepts a file only if its extension is listed for the type detected from its content by
 * ContentAwareFileTypeParser.
 */
package com.solraria.tisweb.osgi.dmm.device.core.file;

import com.solraria.tisweb.dmm.dtco.parser.api.FileType;
import com.solraria.tisweb.osgi.dmm.device.api.file.FileSettingsService;
import com.solraria.tisweb.osgi.dmm.device.api.hdd.ExtensionDetails;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FilenameUtils;

@Slf4j
public class DefaultFileSettingsService implements FileSettingsService {
    @Override
    public boolean verifyFileExtension(File file, List<ExtensionDetails> fileExtensions) {
        Optional<FileType> optionalType = ContentAwareFileTypeParser.judgeType(file);
        // A file whose type can't be detected is rejected, whatever its extension.
        if (optionalType.isPresent()) {
            FileType type = optionalType.get();

            String actualFileExtension = FilenameUtils.getExtension(file.getName());

            // Only extension lists whose settings type maps to the detected type count. For
            // example, a file detected as DRIVER_CARD and named x.DDD passes if any driver card
            // entry lists ddd, since the comparison ignores case.
            Stream<String> applicableExtensions = fileExtensions.stream()
                    .filter(details -> type.equals(details.getType().getFileType()))
                    .map(ExtensionDetails::getExtensions)
                    .flatMap(Collection::stream);

            Optional<String> matchedExtension = applicableExtensions
                    .filter(extension -> extension.equalsIgnoreCase(actualFileExtension))
                    .findFirst();
            return matchedExtension.isPresent();
        }
        return false;
    }
}
