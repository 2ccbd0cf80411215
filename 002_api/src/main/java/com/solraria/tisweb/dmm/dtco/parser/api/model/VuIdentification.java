package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

/**
 * Identification data of a vehicle unit.
 */
public interface VuIdentification extends Serializable {
    Name getVuManufacturerName (); // the vu manufacturer's name
    Address getVuManufacturerAddress (); // the manufacturer's address
    String getVuPartNumber (); // the vu's part number (according to the manufacturer's designation)
    ExtendedSerialNumber getVuSerialNumber (); // the vu's extended serial number
    VuSoftwareIdentification getVuSoftwareIdentification (); // version of the currently used software application
    /**
     * Returns an empty Optional instead of null when no manufacturing date is known.
     */
    Optional<Instant> getVuManufacturingDate(); // manufacturing date (day month year)
    String getVuApprovalNumber(); // type approval number of the VU
    /**
     * Each implementation returns a fixed constant here rather than a stored field.
     */
    Generation getVuGeneration(); // the generation of the VU


    /**
     * The influence of the type of digital tachograph on the exchange of
     * information between the digital tachograph CAN interface and electronic
     * control units (ECUs) in other systems.
     */
    VuAbility getVuAbility();

    /**
     * Digital map version of the VU; may be null for generations that do not
     * record it.
     */
    String getVuDigitalMapVersion();

}
