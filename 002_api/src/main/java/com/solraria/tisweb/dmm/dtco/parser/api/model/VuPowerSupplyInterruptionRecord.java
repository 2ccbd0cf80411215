package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Record of power supply interuption event
 */
@Data
@NoArgsConstructor
public class VuPowerSupplyInterruptionRecord implements Serializable {
    /** power supply interruption */
    private EventFaultType eventType;
    
    /** record purpose */
    private EventFaultRecordPurpose eventRecordPurpose;
    
    /** eventBeginTime, empty if not set */
    private Instant eventBeginTime;
    /** eventEndTime, empty if not set */
    private Instant eventEndTime; 

    /** 
     * Card number and generation in driver slot at event begin
     */
    private CardIdentifier cardNumberAndGenDriverSlotBegin;
    
    /** 
     * Card number and generation in codriver slot at event begin
     */
    private CardIdentifier cardNumberAndGenCodriverSlotBegin;
    
    /** 
     * Card number and generation in driver slot at event end
     */
    private CardIdentifier cardNumberAndGenDriverSlotEnd;
    
    /** 
     * Card number and generation in codriver slot at event end
     */
    private CardIdentifier cardNumberAndGenCodriverSlotEnd;
    
    /**
     * Similar events number
     */
    private int similarEventsNumber;

    /** Get optional begin time */
    public Optional<Instant> getEventBeginTime() {
        // Lombok's @Data skips the getter it would generate because this one is hand-written, so
        // callers get an Optional here. The field itself stays nullable, and the generated setter,
        // equals and toString use the raw value.
        return Optional.ofNullable(eventBeginTime);
    }
    
    /** Get optional end time */
    public Optional<Instant> getEventEndTime() {
        // Same contract as the begin time: null means not set and comes back as Optional.empty(),
        // never as null.
        return Optional.ofNullable(eventEndTime);
    }
}
