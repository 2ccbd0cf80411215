/*
 * Groups a pointer value with a list of place authentication status records as a Lombok data
 * class.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class CardPlaceAuthDailyWorkPeriod implements Serializable {
    private int placeAuthPointerNewestRecord;
    private List<PlaceAuthStatusRecord> placeAuthStatusRecords;

    /**
     * Starting with an empty ArrayList means a freshly built instance returns an empty list, not
     * null, until a setter replaces it.
     */
    public CardPlaceAuthDailyWorkPeriod() {
        this.placeAuthStatusRecords = new ArrayList<>();
    }
}
