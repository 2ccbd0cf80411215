/*
 * Holds a detailed-speed block record array and a signature flag that defaults to false, and
 * getIdentifier returns a constant string for Signable.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class VuDataDetailedSpeedGeneration2v2 implements Serializable, Signable {
    private VuDetailedSpeedBlockRecordArray vuDetailedSpeedBlockRecordArray;


    private boolean signatureVerified;

    @Override
    public String getIdentifier() {
        return "7624";
    }

}
