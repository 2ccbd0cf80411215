/*
 * Holds one vehicle usage entry from a card: odometer readings at start and end, first and last
 * use, registration, a block counter and an identification number.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;

@Data
public class CardVehicleRecord implements Serializable {
    private int vehicleOdometerBegin;
    private int vehicleOdometerEnd;
    private Instant vehicleFirstUse;
    private Instant vehicleLastUse;
    private VehicleRegistrationIdentification vehicleRegistration;
    private int vuDataBlockCounter;
    private String vehicleIdentificationNumber;

    /**
     * These three getters replace Lombok's generated ones and wrap possibly null fields in
     * Optional, while the generated setters still accept plain values; the int fields read 0 when
     * never set.
     */
    public Optional<Instant> getVehicleFirstUse() {
        return Optional.ofNullable(vehicleFirstUse);
    }

    public Optional<Instant> getVehicleLastUse() {
        return Optional.ofNullable(vehicleLastUse);
    }

    public Optional<String> getVehicleIdentificationNumber() {
        return Optional.ofNullable(vehicleIdentificationNumber);
    }
}
