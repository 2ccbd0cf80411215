/*
 * Reads either a driver card's full content or just its identification, the latter optionally with
 * activity data. It also writes a caller-supplied download timestamp back to the card, and both
 * identification reads return Optional, so they may yield nothing.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api;

import java.time.temporal.Temporal;
import java.util.Optional;

/**
 * Reading and detecting driver card definition.
 */
public interface CardReader {
    byte[] readCard() throws CardReaderException;

    Optional<byte[]> readIdentification() throws CardReaderException;

    Optional<byte[]> readIdentificationWithActivity() throws CardReaderException;

    @SuppressWarnings("PMD.ProperLogger")
    void updateCardDownloadTimestamp(Temporal now) throws DownloadDateUpdateException;
}
