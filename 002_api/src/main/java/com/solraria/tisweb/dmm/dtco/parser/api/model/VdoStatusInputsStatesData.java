/*
 * Pairs state input records with a flag recording signature verification; Lombok @Data generates
 * accessors and equality.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class VdoStatusInputsStatesData implements Serializable, Signable {

    private boolean signatureVerified;
    private VuStateInputRecords stateInputRecords;

    @Override
    public String getIdentifier() {
        // Constant, never derived from the fields.
        return "7614";
    }

}
