/*
 * One timestamped position-authentication status entry.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;

@Data
public class GNSSAuthStatusADRecord implements Serializable {
    private Instant timeStamp;
    private PositionAuthenticationStatus authenticationStatus;

    /**
     * Wraps the raw timestamp, so a record with no timestamp yields an empty Optional rather than
     * null.
     */
    public Optional<Instant> getEntryTime() {
        return Optional.ofNullable(timeStamp);
    }
}
