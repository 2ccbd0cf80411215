/*
 * Holds one parsed download overview: certificates, vehicle identity and registration, current
 * time, downloadable period, card slot status, download activity, company locks, control activity
 * and a signature-verified flag. Lombok @Data generates the accessors, equals, hashCode and
 * toString.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;

/**
 * The current date/time is exposed as an {@link Optional}, as it may be absent.
 */
@Data
public class VuDataOverview implements Serializable, Signable {

    private MemberStateCertificate memberStateCertificate;
    private VuCertificate vuCertificate;
    private String vehicleIdentificationNumber;

    private VehicleRegistrationIdentification vehicleRegistrationIdentification;
    private Instant currentDateTime;

    private VuDownloadablePeriod vuDownloadablePeriod;
    private CardSlotsStatus cardSlotsStatus;

    private VuDownloadActivityData vuDownloadActivityData;
    private VuCompanyLocksData vuCompanyLocksData;
    private VuControlActivityData vuControlActivityData;

    /**
     * A primitive, so it reads false until a caller sets it.
     */
    private boolean signatureVerified;

    @Override
    public String getIdentifier() {
        return "7601";
    }

    /**
     * Replaces the Lombok getter so a null field comes back as Optional.empty(); the generated
     * setter still takes a plain Instant.
     */
    public Optional<Instant> getCurrentDateTime() {
        return Optional.ofNullable(currentDateTime);
    }

}
