package com.solraria.tisweb.dmm.dtco.parser.filename;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Objects;

/**
 * Builds download file names by the tachograph naming rules. The common driver-card name is
 * {@code C_<yyyyMMdd>_<HHmm>_<first letter of the first names>_<surname>_<card number>.DDD}; the
 * date is the download date in the given zone (UTC when none is given), which is how the parser
 * reads it back from the name.
 */
public class FilenamesFactory {

    private static final String DRIVER_CARD_PREFIX = "C_";
    private static final String COMMON_EXTENSION = ".DDD";
    private static final String SEPARATOR = "_";
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd_HHmm");

    public Filenames buildDc(DriverCardIdentificationData data, ZoneId zone) {
        Objects.requireNonNull(data.getDownloadDate(), "downloadDate");
        // A null zone means UTC. For example, a download at 23:30 UTC formatted in UTC+2 gives the
        // next day and "0130".
        String date = DATE_FORMAT.withZone(zone == null ? ZoneOffset.UTC : zone).format(data.getDownloadDate());
        String initial = clean(data.getDriverFirstName());
        // Only the first character of the cleaned first name is used. A null or empty name leaves
        // two separators side by side.
        initial = initial.isEmpty() ? "" : initial.substring(0, 1);
        String cardNumber = data.getDriverCardId() == null ? "" : clean(data.getDriverCardId().getValue());

        String commonName = DRIVER_CARD_PREFIX + date
                + SEPARATOR + initial
                + SEPARATOR + clean(data.getDriverLastName())
                + SEPARATOR + cardNumber
                + COMMON_EXTENSION;
        return new Filenames(commonName);
    }

    /**
     * Upper case, spaces turned into '-', and the separator and characters not allowed in file
     * names dropped.
     */
    private static String clean(String value) {
        if (value == null) {
            return "";
        }
        // For example, " 12 34/5" becomes "12-345". '_' is dropped so that a value cannot add a
        // field to the name.
        return value.trim()
                .toUpperCase(Locale.ROOT)
                .replaceAll("\\s+", "-")
                .replaceAll("[_\\\\/:*?\"<>|]", "");
    }
}
