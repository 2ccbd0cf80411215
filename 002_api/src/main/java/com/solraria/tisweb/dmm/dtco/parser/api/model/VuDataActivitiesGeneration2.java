package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.List;

import lombok.Data;

/**
     * Represents the VU data activities data structure for Generation2
     */
@Data
public class VuDataActivitiesGeneration2 implements Serializable, Signable {

    /**
     * Download time.
     */
    private List<Instant> downloadTime;

    /**
     * Odometer value at midnight.
     */
    private List<Integer> odometerValueMidnight;

    /**
     * VU card IW data.
     */
    private List<VuCardIWRecord> vuCardIWRecords;
    
    /**
     * VU activity Activity Change Infos.
     */
    private List<ActivityChangeInfo> vuActivityChangeInfos;

    /**
     * VU place daily work period data.
     */
    private List<VuPlaceDailyWorkPeriodRecord>  vuPlaceDailyWorkPeriodData;

    /**
     * VU GNSS Accumulated Driving data.
     */
    private List<VuGNSSADRecord> vuGNSSADRecords;

    /**
     * VU specific condition records.
     */
    private List<SpecificConditionRecord> vuSpecificConditionRecords;

    /**
     * Indicates whether the signature was verified
     */
    private boolean signatureVerified;

    /**
     * The fields are parallel lists, but nothing here enforces equal lengths or non-null lists.
     */
    @Override
    public String getIdentifier() {
        // A fixed identifier that differs from the first-generation "7602", so the two activity
        // forms stay distinguishable through Signable.
        return "7622";
    }
}
