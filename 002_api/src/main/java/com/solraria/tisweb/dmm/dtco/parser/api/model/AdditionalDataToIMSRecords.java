/*
 * Holds five kinds of additional records, each kept as a count and a list of
 * AdditionalDataToIMSRecord; Lombok @Data generates the accessors, equals, hashCode and toString.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class AdditionalDataToIMSRecords implements Serializable {
    /**
     * Each count is its own field, and nothing here keeps it equal to the size of the matching
     * list.
     */
    private int noOfMotionConflictRecords;
	private int noOfIMSisMissingRecords;
	private int noOfFerryTrainCrossingRecords;
	private int noOfADRintendedUseRecords;
	private int noOfIgnitionStateRecords;
    
    private List<AdditionalDataToIMSRecord> motionConflictRecords;
	private List<AdditionalDataToIMSRecord> iMSisMissingRecords;
	private List<AdditionalDataToIMSRecord> ferryTrainCrossingRecords;
	private List<AdditionalDataToIMSRecord> aDRintendedUseRecords;
	private List<AdditionalDataToIMSRecord> ignitionStateRecords;

}
