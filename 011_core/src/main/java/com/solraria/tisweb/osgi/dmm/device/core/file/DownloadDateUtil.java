/*
 * Picks a download date for a file from up to three candidates: the stored download date, the last
 * activity time, and a date parsed from the file name. Candidates that are missing, equal to the
 * epoch or too far past the backend clock are dropped, and the latest one left wins. If none is
 * left, the file's last modified time is used. If that is absent too, the call throws
 * IllegalArgumentException.
 */
package com.solraria.tisweb.osgi.dmm.device.core.file;

import com.solraria.tisweb.dmm.dtco.parser.api.facade.DownloadableData;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.DownloadDateParser;
import com.solraria.tisweb.osgi.dmm.device.api.time.BackendTimeProviderService;
import com.solraria.tisweb.osgi.dmm.device.core.file.extractor.DefaultFileModificationDateExtractor;
import com.solraria.tisweb.osgi.dmm.device.core.file.extractor.FileModificationDateExtractor;

import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

public class DownloadDateUtil {
    /**
     * Allowance for candidates ahead of the current time, applied before the day comparison in
     * isValid.
     */
    private static final Duration TOLERANCE = Duration.ofHours(2);
    private FileModificationDateExtractor fileModificationDateExtractor;

    public DownloadDateUtil() {
        fileModificationDateExtractor = new DefaultFileModificationDateExtractor();
    }

    public DownloadDateUtil(FileModificationDateExtractor fileModificationDateExtractor) {
        this.fileModificationDateExtractor = fileModificationDateExtractor;
    }


    public Instant getDownloadDate(
            DownloadableData downloadable,
            Path file,
            BackendTimeProviderService currentTimeProvider) {
        // Absent optionals become null, which the filter in getValidDate drops.
        return getDownloadDate(
                downloadable.getDownloadDate().orElse(null),
                downloadable.getLastActivityTime().orElse(null),
                file,
                currentTimeProvider
        );
    }

    public Instant getDownloadDate(
            Instant downloadDate,
            Instant lastActivityEndDate,
            Path file,
            BackendTimeProviderService currentTimeProvider) {

        Instant now = currentTimeProvider.getNow();
        return getValidDate(downloadDate, lastActivityEndDate, file, now);
    }

    private Instant getValidDate(Instant downloadDate, Instant lastActivityEndDate, Path file, Instant currentTime) {
        return Stream.of(lastActivityEndDate, downloadDate, getDownloadDateFromFileName(file).orElse(null))
                .filter(Objects::nonNull)
                .filter(date -> isValid(date, currentTime))
                .max(Instant::compareTo)
                .orElseGet(() -> fileModificationDateExtractor.getLastModifiedTime(file)
                        .orElseThrow(() -> new IllegalArgumentException("Cannot match valid download date")));
    }

    private Optional<Instant> getDownloadDateFromFileName(Path file) {
        return DownloadDateParser.getDownloadDateFromName(file.getFileName().toString());
    }

    private boolean isValid(Instant instant, Instant currentTime) {
        if (instant == null) {
            return false;
        }
        // Compares whole UTC days after subtracting the tolerance. With now on day D, an instant
        // at 01:30 on D+1 becomes 23:30 on D and passes. An instant at 03:00 on D+1 becomes 01:00
        // on D+1 and is rejected.
        if (instant.minus(TOLERANCE).truncatedTo(ChronoUnit.DAYS).isAfter(currentTime.truncatedTo(ChronoUnit.DAYS))) {
            return false;
        }
        return !instant.equals(Instant.EPOCH);
    }
}
