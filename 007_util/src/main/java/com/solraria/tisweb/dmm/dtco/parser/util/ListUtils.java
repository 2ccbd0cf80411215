/*
 * Splits a stream lazily into consecutive lists of partitionSize elements, where the last list may
 * be shorter, by wrapping its single-use iterator in Guava's Iterables.partition and streaming the
 * result sequentially.
 */
package com.solraria.tisweb.dmm.dtco.parser.util;

import com.google.common.collect.Iterables;

import java.util.List;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class ListUtils {

    public static <T> Stream<List<T>> partition(Stream<T> records, Integer partitionSize) {
        return StreamSupport.stream(Iterables.partition(records::iterator, partitionSize).spliterator(), false);
    }

}
