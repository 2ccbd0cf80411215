/*
 * Holds the stated number of state input records together with the parsed records themselves.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Container of the state input records
 */
@Data
public class VuStateInputRecords implements Serializable {
    private int noOfStateInputRecords;
    private List<VuStateInputRecord> stateInputRecords;
}
