package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;

import lombok.Data;

/**
 * Represents the VU data activities data structure.
 */
@Data
public class VuDataActivities implements Serializable, Signable {
    
    /**
     * Download time.
     */
    private Instant downloadTime;
    
    /**
     * Odometer value at midnight.
     */
    private int odometerValueMidnight;
    
    /**
     * VU card IW data.
     */
    private VuCardIWData vuCardIWData;
    
    /**
     * VU activity daily data.
     */
    private VuActivityDailyData vuActivityDailyData;
    
    /**
     * VU place daily work period data.
     */
    private VuPlaceDailyWorkPeriodData vuPlaceDailyWorkPeriodData;
    
    /**
     * VU specific condition data.
     */
    private VuSpecificConditionData vuSpecificConditionData;
    
    /**
     * Indicates whether the signature was verified
     */
    private boolean signatureVerified;
    
    /**
     * This implements Signable. The signatureVerified flag is set from outside and is never
     * derived inside this class.
     */
    @Override
    public String getIdentifier() {
        // A fixed identifier that is the same for every instance and separate from the field
        // values. It distinguishes this structure from the Generation2 form, which returns "7622".
        return "7602";
    }
}
