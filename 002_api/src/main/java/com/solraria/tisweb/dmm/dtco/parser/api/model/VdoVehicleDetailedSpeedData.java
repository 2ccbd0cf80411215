/*
 * Pairs detailed speed data with a flag telling whether its signature was verified.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class VdoVehicleDetailedSpeedData implements Serializable, Signable {

    private boolean signatureVerified;
    private VuDetailedSpeedData detailedSpeedData;

    @Override
    public String getIdentifier() {
        // Same value for every instance.
        return "7618";
    }

}
