package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;

/**
 * <pre>
 * VuOverSpeedingControlData::= SEQUENCE {
 *      lastOverspeedControlTime  				TimeReal
 *      first overspeeding since   				TimeReal
 *      number of overspeedings since 		     INTEGER
 * }
 * </pre>
 */
@Data
public class VuOverSpeedingControlData implements Serializable {
    /**
     * The times are unset (null) when the record holds no value; the getters below wrap them in
     * Optional.
     */
    private Instant lastOverspeedControlTime;
    private Instant firstOverspeedSince;
    /**
     * A primitive count, so a missing value reads as zero.
     */
    private int numberOfOverspeedSince;
    public Optional<Instant> getLastOverspeedControlTime() {
        return Optional.ofNullable(lastOverspeedControlTime);
    }
    public Optional<Instant> getFirstOverspeedSince() {
        return Optional.ofNullable(firstOverspeedSince);
    }
}
