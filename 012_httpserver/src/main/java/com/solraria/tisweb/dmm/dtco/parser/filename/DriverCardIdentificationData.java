package com.solraria.tisweb.dmm.dtco.parser.filename;

import com.solraria.tisweb.dmm.dtco.parser.api.model.NationAlpha;

import java.time.Instant;

import lombok.Builder;
import lombok.Value;

/**
 * What a driver-card download's file name is built from.
 */
@Value
@Builder
public class DriverCardIdentificationData {
    /**
     * It must not be null when a name is built; FilenamesFactory rejects a missing date.
     */
    Instant downloadDate;
    String driverFirstName;
    String driverLastName;
    NationAlpha cardIssuingMemberState;
    DriverCardId driverCardId;
    Generation generation;

    /**
     * The driver card number as printed on the card (card id, replacement and renewal index).
     */
    @Value(staticConstructor = "of")
    public static class DriverCardId {
        /**
         * The value is cleaned before use in a name.
         */
        String value;
    }
}
