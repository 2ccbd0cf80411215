/*
 * Infers a download time from a file name by trying four naming conventions in a fixed order. Each
 * convention matches the whole name, takes the named date group and parses it as a local date-time
 * read as UTC. A null or empty name, or a name no convention matches, gives an empty Optional.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import com.google.common.base.Strings;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.experimental.UtilityClass;

/**
 * An inferencer for the download date from the file name
 */
@UtilityClass
public class DownloadDateParser {
    /**
     * Matches a prefix letter, eight digits, an underscore and four digits, then any text; the
     * (?i) flag starts at the extension, so only the extension ignores case.
     */
    private static final Pattern COMMON_DOWNLOAD_DATE_REGEX =
            Pattern.compile("[C|M|S]_(?<date>\\d{8}_\\d{4})_.+\\.(?i)(ddd)");
    private static final Pattern SPAIN_DOWNLOAD_DATE_REGEX =
            Pattern.compile("[C|V|S]_.+_(?<date>\\d{8}_\\d{4})\\.(?i)(tgd)");
    /**
     * The greedy .+ backtracks until exactly ten digits sit right before the extension, so the
     * last ten digits form the date, parsed as yyMMddHHmm with a two-digit year.
     */
    private static final Pattern FRANCE_DOWNLOAD_DATE_REGEX =
            Pattern.compile(".+(?<date>\\d{10})\\.(?i)(?:c1b|v1b)");
    /**
     * Here the extension is accepted only in all upper or all lower case.
     */
    private static final Pattern EDK_DOWNLOAD_DATE_REGEX =
            Pattern.compile("R_(?<date>\\d{8}_\\d{4})_.+\\.(?:EDK|edk)");

    private static final DateTimeFormatter COMMON_SPAIN_DOWNLOAD_DATE_FORMATTER =
            DateTimeFormatter.ofPattern("yyyyMMdd_HHmm");
    private static final DateTimeFormatter EDK_DOWNLOAD_DATE_FORMATTER =
            DateTimeFormatter.ofPattern("yyyyMMdd_HHmm");
    private static final DateTimeFormatter FRANCE_DOWNLOAD_DATE_FORMATTER =
            DateTimeFormatter.ofPattern("yyMMddHHmm");

    /**
     * Get the download date from file name (regexp base)
     * @param name the input
     * @return an empty Optional if no naming convention matches, otherwise the download date
     * from the input as UTC instant
     */
    public Optional<Instant> getDownloadDateFromName(final String name) {
        // nullToEmpty turns null into an empty string, so null and empty input both return early
        // without touching the patterns.
        if(Strings.nullToEmpty(name).isEmpty()) {
            return Optional.empty();
        }

        // The stream is lazy and findFirst stops at the first present result, so a name matching
        // two conventions takes its date from the one declared first.
        return Stream.of(DownloadDateParser.FileNamingConvention.values())
                .map(c -> c.downloadDateFromFileName(name))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .findFirst();
    }

    /**
     * Known file naming conventions with their date patterns
     */
    @AllArgsConstructor
    private enum FileNamingConvention {
        COMMON(COMMON_DOWNLOAD_DATE_REGEX, COMMON_SPAIN_DOWNLOAD_DATE_FORMATTER),
        SPANISH(SPAIN_DOWNLOAD_DATE_REGEX, COMMON_SPAIN_DOWNLOAD_DATE_FORMATTER),
        FRENCH(FRANCE_DOWNLOAD_DATE_REGEX, FRANCE_DOWNLOAD_DATE_FORMATTER),
        EDK(EDK_DOWNLOAD_DATE_REGEX, EDK_DOWNLOAD_DATE_FORMATTER);

        private Pattern fileNameRegex;
        private DateTimeFormatter formatter;

        Optional<Instant> downloadDateFromFileName(final String name) {
            Matcher matcher = this.fileNameRegex.matcher(name);

            if(matcher.matches()) {
                // A name that matches but holds impossible values, such as month 13, throws
                // DateTimeParseException here rather than giving an empty Optional.
                return Optional.of(LocalDateTime.parse(matcher.group("date"), this.formatter)
                        .toInstant(ZoneOffset.UTC));
            }

            return Optional.empty();
        }
    }
}
