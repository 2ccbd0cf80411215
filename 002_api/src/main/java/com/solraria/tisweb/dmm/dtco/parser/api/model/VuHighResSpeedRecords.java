package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Container of the high resolution vehicle speed records
 */
@Data
public class VuHighResSpeedRecords implements Serializable {

    /**
     * Kept as a separate field, so nothing here ties it to the size of speedRecords.
     */
    private int noOfHighResSpeedRecords; // number of high resolution speed records
    private List<VuHighResSpeedRecord> speedRecords; // list of high speed records


}
