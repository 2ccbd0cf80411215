package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * A holder class that aggregates the activity changes of a day.
 */

@Data
public class VuActivityDailyData implements Serializable {

    // number of occurrences of dailyActivityChange (Activity change info)
    private int noOfActivityChanges;

    // A list of activity change info classes, the logged activities as daily changes info
    private List<ActivityChangeInfo> activityChangeInfos;

}
