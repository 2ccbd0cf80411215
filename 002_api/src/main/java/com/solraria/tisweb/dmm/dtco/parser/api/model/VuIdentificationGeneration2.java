/*
 * Holds the identification fields of a vehicle unit, with Lombok generating the accessors; the
 * manufacturing date is exposed wrapped in an Optional, and the digital map version is always
 * null.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.time.Instant;
import java.util.Optional;

import lombok.Data;

@Data
public class VuIdentificationGeneration2 implements VuIdentification {
    private Name vuManufacturerName;
    private Address vuManufacturerAddress;
    private String vuPartNumber;
    private ExtendedSerialNumber vuSerialNumber;
    private VuSoftwareIdentification vuSoftwareIdentification;
    private Instant vuManufacturingDate;
    private String vuApprovalNumber;
    private Generation vuGeneration;
    private VuAbility vuAbility;

    /**
     * Lombok generates no getter of its own here because this one is declared by hand; an unset
     * date comes back as an empty Optional instead of null.
     */
    @Override
    public Optional<Instant> getVuManufacturingDate() {
        return Optional.ofNullable(vuManufacturingDate);
    }

    @Override
    public String getVuDigitalMapVersion() {
        // Returns null as not available
        return null;
    }
}
