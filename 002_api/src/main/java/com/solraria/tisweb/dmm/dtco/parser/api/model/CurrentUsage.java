package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * No all-args constructor here, so instances are built empty and filled through setters.
 */
@Data
@NoArgsConstructor
public class CurrentUsage implements Serializable, Signable {

    /**
     * TimeDate of the beginning of the session
     */
    private Instant sessionOpenTime;
    /**
     * VehicleRegistrationIdentification of the vehicle used during the session
     */
    private VehicleRegistrationIdentification sessionOpenVehicle;

    /**
     * Signature valid information.
     */
    private boolean signatureVerified;

    @Override
    public String getIdentifier() {
        // Constant identifier shared by every CurrentUsage instance.
        return "0507";
    }

    /**
     * The time of the session open.
     * @return optional
     */
    public Optional<Instant> getSessionOpenTime() {
        // A missing session open time is returned as an empty Optional; the session vehicle keeps
        // its plain nullable getter.
        return Optional.ofNullable(sessionOpenTime);
    }
}
