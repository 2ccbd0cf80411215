/*
 * Reads a file's last-modified time from its basic attributes, returning empty and logging a
 * warning when the attributes cannot be read.
 */
package com.solraria.tisweb.osgi.dmm.device.core.file.extractor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DefaultFileModificationDateExtractor implements FileModificationDateExtractor {

    @Override
    public Optional<Instant> getLastModifiedTime(Path path) {
        try {
            BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class);
            return Optional.of(attributes.lastModifiedTime().toInstant());
        } catch (IOException e) {
            // Only the file name is logged, and the IOException itself is dropped.
            log.warn("Could not get download date of file: {}", path.getFileName());
            return Optional.empty();
        }
    }
}
