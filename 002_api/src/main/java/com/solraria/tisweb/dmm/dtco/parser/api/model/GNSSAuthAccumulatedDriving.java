/*
 * Holds GNSS authentication records for accumulated driving, plus an index of the newest record.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class GNSSAuthAccumulatedDriving implements Serializable {
    private int gnssAuthADPointerNewestRecord;
    /**
     * Starts as an empty list, so an instance built with no arguments never returns null here.
     */
    private List<GNSSAuthStatusADRecord> gnssAuthStatusADRecords = new ArrayList<>();
}
