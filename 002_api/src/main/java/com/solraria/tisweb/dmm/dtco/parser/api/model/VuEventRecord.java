/*
 * Serializable Lombok record of one VU event, built through the generated builder or constructors,
 * with begin and end times exposed as Optional.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class VuEventRecord implements Serializable {
    private EventFaultType eventType;
    private EventFaultRecordPurpose eventRecordPurpose;
    private Instant eventBeginTime;
    private Instant eventEndTime;
    /**
     * Driver and co-driver slot cards are held separately for event begin and event end.
     */
    private CardIdentifier cardNumberDriverSlotBegin;
    private CardIdentifier cardNumberCodriverSlotBegin;
    private CardIdentifier cardNumberDriverSlotEnd;
    private CardIdentifier cardNumberCodriverSlotEnd;
    private int similarEventsNumber;
    private ManufacturerSpecificEventFaultData manufacturerSpecificEventFaultData;


    /**
     * Replaces Lombok's getter, so callers get an Optional while setter and builder take a plain
     * Instant.
     */
    public Optional<Instant> getEventBeginTime() {
        return Optional.ofNullable(eventBeginTime);
    }

    public Optional<Instant> getEventEndTime() {
        return Optional.ofNullable(eventEndTime);
    }

}
