package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;

/**
 * Represents a control activity record.
 */
@Data
public class VuControlActivityRecord implements Serializable {
    
    /**
     * Type of the control
     */
    private ControlType controlType;
    
    /**
     * Time of the control
     */
    private Instant controlTime;
    
    /**
     * Card number of the control
     */
    private CardIdentifier controlCardNumber;
    
    /**
     * Begin time of the download period
     */
    private Instant downloadPeriodBeginTime;
    
    /**
     * End time of the download period
     */
    private Instant downloadPeriodEndTime;
    
    /**
     * Get time of the control if available
     * 
     * @return Time of the control
     */
    public Optional<Instant> getControlTime() {
        // Lombok generates no getter where one is declared, so this Optional getter replaces the
        // raw field getter. The setter still accepts null, which callers then see as an empty
        // Optional.
        return Optional.ofNullable(controlTime);
    }
    
    /**
     * Get begin time of the download period if available
     * 
     * @return Begin time of the download period
     */
    public Optional<Instant> getDownloadPeriodBeginTime() {
        // An unset begin time comes back as Optional.empty(), never as null.
        return Optional.ofNullable(downloadPeriodBeginTime);
    }
    
    /**
     * Get end time of the download period if available
     * 
     * @return End time of the download period
     */
    public Optional<Instant> getDownloadPeriodEndTime() {
        // An unset end time comes back as Optional.empty(), never as null. Nothing here checks it
        // against the begin time.
        return Optional.ofNullable(downloadPeriodEndTime);
    }
}
