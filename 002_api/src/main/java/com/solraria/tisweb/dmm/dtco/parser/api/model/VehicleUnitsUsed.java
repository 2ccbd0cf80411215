/*
 * Signable card record for vehicle units used, with a fixed identifier and a signature
 * verification flag.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import lombok.Data;

/**
 *Data format of "Vehicle units used"
 */
@Data
public class VehicleUnitsUsed implements Signable {

    /**
     * Initialised so the nested record is never null.
     */
    private CardVehicleUnitUsed cardVehicleUnitUsed = new CardVehicleUnitUsed();
    private boolean signatureVerified;

    @Override
    public String getIdentifier() {
        return "0523";
    }


}
