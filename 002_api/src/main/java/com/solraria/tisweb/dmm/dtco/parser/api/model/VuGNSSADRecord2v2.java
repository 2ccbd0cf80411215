package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;

/**
 * the GNSS accumulated driving records, when driver and co-driver have been
 * recorded contemporary
 */
@Data
public class VuGNSSADRecord2v2 implements Serializable {
    private Instant timeStamp; // time of record
    private FullCardNumberAndGeneration cardNumberAndGenDriverSlot; // driver card number and card type as recorded by the VU
    private FullCardNumberAndGeneration cardNumberAndGenCodriverSlot; // co-driver card number and card type as recorded by the VU
    private GnssPlaceAuthRecord gnssPlaceAuthRecord; // gnss records
    /**
     * A primitive int, so an unset odometer value reads as 0, not null.
     */
    private int vehicleOdometerValue; // odometer value at this time

    /**
     * The explicit getter takes the place of the Lombok getter, so callers get an empty Optional
     * rather than null when no time stamp was set; the Lombok setter still takes a plain Instant.
     */
    public Optional<Instant> getTimeStamp() {
        return Optional.ofNullable(this.timeStamp);
    }

}
