package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Represents control activity data.
 */
@Data
public class VuControlActivityData implements Serializable {
    
    /**
     * Number of control records
     */
    private int noOfControls;
    
    /**
     * List of control activity records
     */
    private List<VuControlActivityRecord> vuCompanyLocksRecords;
}
