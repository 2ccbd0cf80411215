package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.core.parsers.ByteDataStore;

import java.util.function.Supplier;

/**
 * ByteDataStoreProvider is a {@link Supplier} of new {@link ByteDataStore} instances.
 */
public class ByteDataStoreProvider implements Supplier<ByteDataStore> {
    /**
     * @return a new {@link ByteDataStore}
     */
    @Override
    public ByteDataStore get() {
        // A fresh store on each call, so callers never share buffered bytes.
        return new ByteDataStore();
    }
}
