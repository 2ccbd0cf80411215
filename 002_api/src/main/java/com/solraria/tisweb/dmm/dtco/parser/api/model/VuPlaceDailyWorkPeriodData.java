/*
 * Holds place records for daily work periods with their declared count; the list stays null until
 * it is set.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class VuPlaceDailyWorkPeriodData implements Serializable {
    private int noOfPlaceRecords;
    private List<VuPlaceDailyWorkPeriodRecord> vuPlaceDailyWorkPeriodRecords;
}
