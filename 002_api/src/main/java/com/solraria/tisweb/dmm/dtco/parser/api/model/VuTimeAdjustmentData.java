/*
 * Holds a count and a list of time-adjustment records; the count is stored separately from the
 * list size.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class VuTimeAdjustmentData implements Serializable {
        private int noOfVuTimeAdjRecords;
        private List<VuTimeAdjustmentRecord> vuTimeAdjustmentRecords;
}
