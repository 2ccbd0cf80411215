/*
 * Holds additional IMS records together with a flag saying whether their signature was verified.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class AdditionalDataToIMS implements Serializable, Signable {
    private AdditionalDataToIMSRecords additionalDataToIMSRecords;
    private boolean signatureVerified;

    @Override
    public String getIdentifier() {
        // Returns the same fixed identifier for every instance, whatever the records hold.
        return "761A";
    }
}
