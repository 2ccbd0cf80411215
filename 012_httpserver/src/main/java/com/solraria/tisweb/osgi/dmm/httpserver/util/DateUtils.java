package com.solraria.tisweb.osgi.dmm.httpserver.util;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import lombok.experimental.UtilityClass;

@UtilityClass
public class DateUtils {

    /**
     * The current time in the named time zone, formatted with the given pattern.
     */
    public static String nowAsString(String pattern, String timeZoneName) {
        // ZoneId.of throws for an unknown zone name, and the pattern is parsed anew on every call.
        return ZonedDateTime.now(ZoneId.of(timeZoneName)).format(DateTimeFormatter.ofPattern(pattern));
    }
}
