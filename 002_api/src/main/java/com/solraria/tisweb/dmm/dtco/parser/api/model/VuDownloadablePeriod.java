/*
 * Serializable Lombok value holding the earliest and latest downloadable instants; either bound
 * may be null.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class VuDownloadablePeriod implements Serializable {
    private Instant minDownloadableTime;
    private Instant maxDownloadableTime;


    /**
     * These hand-written getters replace Lombok's, wrapping each nullable bound in Optional while
     * setters still take a plain Instant.
     */
    public Optional<Instant> getMinDownloadableTime() {
        return Optional.ofNullable(minDownloadableTime);
    }

    public Optional<Instant> getMaxDownloadableTime() {
        return Optional.ofNullable(maxDownloadableTime);
    }

}
