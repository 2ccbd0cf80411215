/*
 * Pairs card border crossings with a signature-verified flag; Lombok generates the accessors, and
 * getIdentifier returns the fixed "0528".
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class BorderCrossing implements Serializable, Signable {
    private boolean signatureVerified;
    private CardBorderCrossings cardBorderCrossings;

    public String getIdentifier() {
        return "0528";
    }
}
