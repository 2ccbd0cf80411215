/*
 * Serializable container holding a lock count and the company lock records, with Lombok accessors.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * represents Vehicle Unit (VU) Company Locks Data
 **/

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class VuCompanyLocksData implements Serializable {

    /**
     * Stored separately; nothing here keeps it equal to the list size.
     */
    private int noOfLocks;

    private List<VuCompanyLocksRecord> vuCompanyLocksRecords;
}
