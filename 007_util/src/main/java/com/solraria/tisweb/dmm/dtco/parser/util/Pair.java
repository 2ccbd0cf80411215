package com.solraria.tisweb.dmm.dtco.parser.util;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * An immutable pair, the commons-lang3 one under the name the parser imports.
 */
public class Pair<L, R> extends ImmutablePair<L, R> {

    public Pair(L left, R right) {
        super(left, right);
    }

    /**
     * Returns this subclass, not a plain ImmutablePair.
     */
    public static <L, R> Pair<L, R> of(L left, R right) {
        return new Pair<>(left, right);
    }
}
