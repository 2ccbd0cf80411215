/*
 * Holds a record count and the records themselves, with each record kept as a text string.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class VuDataAtVehicleStopRecords implements Serializable {
    private int noOfRecords;
    private List<String> records;
}
