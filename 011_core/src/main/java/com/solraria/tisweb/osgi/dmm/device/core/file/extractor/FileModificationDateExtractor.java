/*
 * Supplies a file's last-modified time, or empty when it is unavailable.
 */
package com.solraria.tisweb.osgi.dmm.device.core.file.extractor;

import java.nio.file.Path;
import java.time.Instant;
import java.util.Optional;

public interface FileModificationDateExtractor {

    Optional<Instant> getLastModifiedTime(Path path);
}
