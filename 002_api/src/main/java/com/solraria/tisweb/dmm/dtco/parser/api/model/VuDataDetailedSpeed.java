/*
 * Holds parsed detailed-speed data with a flag, false by default, that tells whether its signature
 * was verified.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class VuDataDetailedSpeed implements Serializable, Signable {
    private VuDetailedSpeedData vuDetailedSpeedData;

    private boolean signatureVerified;

    @Override
    public String getIdentifier() {
        return "7604";
    }

}
