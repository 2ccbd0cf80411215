/*
 * Serializable record of one clock adjustment: the old and new instants plus workshop name,
 * address and card. The hand-written getters for the two instants wrap them in Optional, so Lombok
 * skips generating plain getters for them.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;

@Data
public class VuTimeAdjustmentRecord implements Serializable {

    /**
     *  Timestamp before the adjustment
     */
    private Instant oldTimeValue;

    /**
     * Timestamp after the adjustment
     */
    private Instant newTimeValue;

    private Name workshopName;

    private Address workshopAddress;

    private CardIdentifier workshopCardNumber;

    /**
     * Returns empty when no old time was set, while the generated setter still takes a plain
     * Instant.
     */
    public Optional<Instant> getOldTimeValue() {
        return Optional.ofNullable(oldTimeValue);
    }

    public Optional<Instant> getNewTimeValue() {
        return Optional.ofNullable(newTimeValue);
    }
}
