package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * There are no final fields, so the required-args constructor takes no parameters.
 */
@Getter
@Setter
@RequiredArgsConstructor
@EqualsAndHashCode
@ToString
public class LoadUnloadRecord implements Serializable {

    /**
     * This returns an Optional instead of the raw field, so an unset timestamp reads as empty.
     */
    public Optional<Instant> getTimeStamp() {
        return Optional.ofNullable(timeStamp);
    }

    /**
     * This may be null. Callers reach it only through the Optional getter, since Lombok skips
     * generating a getter that is already declared.
     */
    private Instant timeStamp;
        // Time Load Unload operation

    private OperationType operationType;
        // Load Unload operation

    private FullCardNumberAndGeneration cardNumberAndGenDriverSlot;
        // card Number and generation of Driver used.

    private FullCardNumberAndGeneration cardNumberAndGenCodriverSlot;
        // card Number and generation of Co-Driver used.

    private GnssPlaceAuthRecord gnssPlaceAuthRecord;
        // GNSS trace record consistency reference designator: GnssPlaceAuthRecord.

    private int vehicleOdometerValue;
        // Vehicle Odometer Value of the Load Unload operation

}
