/*
 * Holds continuous-driving GNSS records and the index of the newest record.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class GnssContinousDriving implements Serializable {
    /**
     * Has no initializer, so it stays null until it is set.
     */
    private List<GnssContinousDrivingRecord> gnssContinousDrivingRecords;

    private int gnssCDPointerNewestRecord;
}
