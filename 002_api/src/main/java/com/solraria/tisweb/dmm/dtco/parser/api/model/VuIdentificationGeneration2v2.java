/*
 * Carries the same vehicle unit identification fields as the generation 2 model plus a stored
 * digital map version, whose Lombok getter returns it as set.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.time.Instant;
import java.util.Optional;

import lombok.Data;

@Data
public class VuIdentificationGeneration2v2 implements VuIdentification {
    private Name vuManufacturerName;
    private Address vuManufacturerAddress;
    private String vuPartNumber;
    private ExtendedSerialNumber vuSerialNumber;
    private VuSoftwareIdentification vuSoftwareIdentification;
    private Instant vuManufacturingDate;
    private String vuApprovalNumber;
    private Generation vuGeneration;
    private VuAbility vuAbility;
    private String vuDigitalMapVersion;

    /**
     * An unset date yields an empty Optional rather than null.
     */
    @Override
    public Optional<Instant> getVuManufacturingDate() {
        return Optional.ofNullable(vuManufacturingDate);
    }
}
