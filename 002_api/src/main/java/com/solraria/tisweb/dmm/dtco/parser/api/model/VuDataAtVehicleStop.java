/*
 * Wraps one parsed records object with a signature-check flag, and getIdentifier returns a fixed
 * string to meet the Signable contract.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class VuDataAtVehicleStop implements Serializable, Signable {

    private VuDataAtVehicleStopRecords dataAtVehicleStopRecords;

    private boolean signatureVerified;

    @Override
    public String getIdentifier() {
        return "7618";
    }
}
