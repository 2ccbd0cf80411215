package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * The Place Data.
 *
 */
@Data
public class Places implements Serializable, Signable {

    /**
     * The identifier of the Places.
     *
     */
    public static final String IDENTIFIER = "0506";

    /**
     * The pointer to the newest place information record.
     *
     */
    private int placePointerNewestRecord;

    /**
     * The list of place records.
     *
     */
    private List<PlaceRecord> placeRecords;

    /**
     * The signature status.
     *
     */
    private boolean signatureVerified;

    /**
     * Returns the fixed identifier "0506", so every instance reports the same identifier whatever
     * its records or signature status.
     */
    @Override
    public String getIdentifier() {
        return IDENTIFIER;
    }
}
