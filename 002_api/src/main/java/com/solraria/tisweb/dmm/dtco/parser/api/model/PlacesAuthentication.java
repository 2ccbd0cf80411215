package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

/**
 * The authenticate Place Data.
 *
 */
@Data
public class PlacesAuthentication implements Serializable, Signable {

    /**
     * The identifier of the Places Authentication.
     *
     */
    public static final String IDENTIFIER = "0526";

    /**
     * The signature status.
     *
     */
    private boolean signatureVerified;

    /**
     * The data for daily work period record.
     *
     */
    private CardPlaceAuthDailyWorkPeriod cardPlaceAuthDailyWorkPeriod;

    /**
     * Returns the fixed identifier "0526", kept distinct from the Places identifier "0506" so the
     * two can be told apart.
     */
    @Override
    public String getIdentifier() {
        return IDENTIFIER;
    }
}
