/*
 * Static helpers that build log text by joining the elements of a collection, optionally mapped
 * first, with a separator.
 */
package com.solraria.tisweb.osgi.platform.autoupdate.utils;

import java.util.Collection;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class LogMessageUtils {
    public static <A> String joinMapped(
        final String separator,
        final Function<A, ?> function,
        final Collection<A> collection
    ) {
        // For example, joinMapped(", ", String::length, ["ab", "c"]) maps the elements to [2, 1]
        // and yields "2, 1".
        final Collection<?> mappedCollection = collection
            .stream()
            .map(function)
            .collect(Collectors.toList());
        return join(separator, mappedCollection);
    }

    public static String join(final String separator, final Collection<?> collection) {
        final StringJoiner joiner = new StringJoiner(separator);
        // An empty collection gives an empty string; a null element makes toString throw
        // NullPointerException.
        collection
            .stream()
            .map(Object::toString)
            .forEach(joiner::add);
        return joiner.toString();
    }
}
