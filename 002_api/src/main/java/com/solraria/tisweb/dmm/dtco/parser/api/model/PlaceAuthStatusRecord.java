/*
 * Pairs an entry time with a position authentication status in a serializable Lombok data class.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;

@Data
public class PlaceAuthStatusRecord implements Serializable {

    /**
     * The entry time.
     *
     */
    private Instant entryTime;

    /**
     * The authentication status.
     *
     */
    private PositionAuthenticationStatus authenticationStatus;

    /**
     * Replaces the generated getter, so a null entry time comes back as an empty Optional.
     */
    public Optional<Instant> getEntryTime() {
        return Optional.ofNullable(entryTime);
    }
}
