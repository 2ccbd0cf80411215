/*
 * Carries one speed block record array and a signature flag; Lombok generates the accessors, and
 * getIdentifier always returns the same constant.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class VuDataDetailedSpeedGeneration2 implements Serializable, Signable {
    private VuDetailedSpeedBlockRecordArray vuDetailedSpeedBlockRecordArray;


    private boolean signatureVerified;

    @Override
    public String getIdentifier() {
        return "7624";
    }

}
