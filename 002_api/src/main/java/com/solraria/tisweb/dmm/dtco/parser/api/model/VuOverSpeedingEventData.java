/*
 * Holds a unit's over-speeding event records alongside their declared count, with accessors and
 * constructors generated by Lombok.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class VuOverSpeedingEventData implements Serializable {
    private int noOfVuOverSpeedingEvents;
    /**
     * Starts as an empty mutable list under the no-args constructor, but the all-args constructor
     * or setter can set it to null, and nothing checks its size against the count.
     */
    private List<VuOverSpeedingEventRecord> vuOverSpeedingEventRecords = new ArrayList<>();
}
