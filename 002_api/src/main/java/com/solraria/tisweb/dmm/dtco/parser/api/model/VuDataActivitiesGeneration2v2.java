/*
 * Bundles the lists of records parsed from one vehicle unit data block with a signature-check
 * flag, and Lombok's @Data generates accessors, equals, hashCode and toString.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.List;

import lombok.Data;

@Data
public class VuDataActivitiesGeneration2v2 implements Serializable, Signable {
    private List<Instant> downloadTime;
    private List<Integer> odometerValueMidnight;
    private List<VuCardIWRecord> vuCardIWRecords;
    private List<ActivityChangeInfo> vuActivityChangeInfos;
    private List<VuPlaceDailyWorkPeriodRecord2v2> vuPlaceDailyWorkPeriodData;
    private List<VuGNSSADRecord2v2> vuGNSSADRecords;
    private List<SpecificConditionRecord> vuSpecificConditionRecords;
    private List<BorderCrossingRecord> vuBorderCrossingRecords;
    private List<LoadUnloadRecord> vuLoadUnloadRecords;

    /**
     * As a primitive this flag starts false and stays false until setSignatureVerified(true) is
     * called.
     */
    private boolean signatureVerified;

    @Override
    public String getIdentifier() {
        return "7632";
    }
}
