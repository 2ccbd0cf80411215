/*
 * Holds speed profiles together with their list of border values and a signature-verification
 * flag.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class VdoVehicleSpeedProfilesData implements Serializable, Signable {

    private boolean signatureVerified;
    /**
     * Null until set, since nothing initialises it.
     */
    private List<Integer> speedProfileBorders;
    private VuSpeedProfiles speedProfiles;

    @Override
    public String getIdentifier() {
        return "7611";
    }

}
