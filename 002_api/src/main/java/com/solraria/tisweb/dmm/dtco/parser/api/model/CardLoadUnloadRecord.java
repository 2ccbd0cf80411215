/*
 * Holds one card load or unload event as a Lombok data class; its hand-written timestamp getter
 * wraps a possibly null value in an Optional.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;

@Data
public class CardLoadUnloadRecord implements Serializable {
    private Instant timeStamp;
    private OperationType operationType;
    private GnssPlaceAuthRecord gnssPlaceAuthRecord;
    private int vehicleOdometerValue;

    /**
     * Lombok skips generating getTimeStamp because this method exists, so callers get
     * Optional.empty() instead of null while the setter still takes a plain Instant.
     */
    public Optional<Instant> getTimeStamp() {
        return Optional.ofNullable(timeStamp);
    }
}
