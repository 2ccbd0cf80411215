package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Container of the state input and odometer records
 */
@Data
public class VuStateInputAndOdometerRecords implements Serializable {
    /**
     * The count as read; nothing here ties it to the list size.
     */
    private int noOfStateInputRecords;
    private List<VuStateInputAndOdometerRecord> stateInputRecords;
}
