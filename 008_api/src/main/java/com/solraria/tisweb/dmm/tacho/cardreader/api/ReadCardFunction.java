/*
 * Callback that CardScanner.readCard runs on an opened card; it may return empty and may throw
 * ApduException.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api;

import java.util.Optional;

public interface ReadCardFunction<R> {
    Optional<R> readCard(AutoCloseableCard card) throws ApduException;
}
