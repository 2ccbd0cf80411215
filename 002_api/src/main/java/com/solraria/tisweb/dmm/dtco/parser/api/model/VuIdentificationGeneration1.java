package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.time.Instant;
import java.util.Optional;

import lombok.Data;

/**
 * Data of the DTCO
 */
@Data
public class VuIdentificationGeneration1 implements VuIdentification {
    private Name vuManufacturerName; // the vu manufacturer's name
    private Address vuManufacturerAddress; // the manufacturer's address
    private String vuPartNumber; // the vu's part number (according to the manufacturer's designation)
    private ExtendedSerialNumber vuSerialNumber; // the vu's extended serial number
    private VuSoftwareIdentification vuSoftwareIdentification; // version of the currently used software application
    private Instant vuManufacturingDate; // manufacturing date (day month year)
    private String vuApprovalNumber; // type approval number of the VU
    /**
     * Gen 1 units default to a VuAbility built with true; the Lombok setter can still replace it,
     * including with null.
     */
    private VuAbility vuAbility = new VuAbility(true); // influence of the type of digital tachograph on the exchange of information between the digital tachograph CAN interface and electronic control units (ECUs) in other systems.

    /**
     * Always GEN_1, whatever data was parsed into this object.
     */
    @Override
    public Generation getVuGeneration() {
        return Generation.GEN_1;
    }

    /**
     * Always null, because this generation has no digital map version field.
     */
    @Override
    public String getVuDigitalMapVersion() {
        return null;
    }

    /**
     * Overrides the Lombok getter so the nullable field is returned wrapped in an Optional, as the
     * interface requires.
     */
    @Override
    public Optional<Instant> getVuManufacturingDate() {
        return Optional.ofNullable(this.vuManufacturingDate);
    }

}
