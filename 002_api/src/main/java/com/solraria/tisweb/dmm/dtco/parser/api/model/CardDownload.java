/*
 * Records when the card was last downloaded and whether its signature was verified, and reports
 * the fixed identifier 050E.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;

/**
 * EF Card_Download: date and time of the last card download.
 */
@Data
public class CardDownload implements Serializable, Signable {
    private Instant lastCardDownload;
    private boolean signatureVerified;

    /**
     * Wraps the field so that an unset timestamp yields Optional.empty instead of null.
     */
    public Optional<Instant> getLastCardDownload() {
        return Optional.ofNullable(lastCardDownload);
    }

    @Override
    public String getIdentifier() {
        return "050E";
    }
}
