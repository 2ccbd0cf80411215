/*
 * Pairs state input and odometer records with a flag recording whether their signature was
 * verified.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class VdoStatusInputsStatesAndOdometerData implements Serializable, Signable {

    private boolean signatureVerified;
    private VuStateInputAndOdometerRecords stateInputRecords;

    @Override
    public String getIdentifier() {
        // Fixed per class, independent of the field values.
        return "7616";
    }

}
