/*
 * Accepts a port description only if it starts with one of two fixed USB serial adapter prefixes;
 * a null value throws NullPointerException.
 */
package com.solraria.tisweb.osgi.rtm.lisle.predicate;

import java.util.function.Predicate;

public class LislePredicate implements Predicate<String> {

    private static final String SHORT_NAME_PATTERN = "USB Serial Port";
    private static final String LONG_NAME_PATTERN = "USB-to-Serial Port";

    @Override
    public boolean test(String value) {
        return value.startsWith(SHORT_NAME_PATTERN) || value.startsWith(LONG_NAME_PATTERN);
    }

}
