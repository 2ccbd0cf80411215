/*
 * Groups the accumulated-driving GNSS authentication data with a flag recording whether its
 * signature was verified.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class GNSSPlacesAuthentication implements Serializable, Signable {
    private boolean signatureVerified;

    private GNSSAuthAccumulatedDriving gnssAuthAccumulatedDriving;

    @Override
    public String getIdentifier() {
        // Returns the same fixed identifier for every instance, regardless of field values.
        return "0527";
    }
}
