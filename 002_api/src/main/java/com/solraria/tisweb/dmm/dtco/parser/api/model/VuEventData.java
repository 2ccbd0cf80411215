/*
 * Serializable Lombok container for a VU event count and its records; nothing ties the count to
 * the list size.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class VuEventData implements Serializable {
    private int noOfVuEvents;
    /**
     * Starts empty only through the no-args constructor; the all-args constructor or setter stores
     * whatever list is passed.
     */
    private List<VuEventRecord> vuEventRecords = new ArrayList<>();
}
