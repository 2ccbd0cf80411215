/*
 * Describes one over-speeding event: its type and record purpose, begin and end times, maximum and
 * average speed, the card in the driver slot at the start, and a similar-events count.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class VuOverSpeedingEventRecord implements Serializable {

    private EventFaultType eventType;
    private EventFaultRecordPurpose eventRecordPurpose;
    private Instant eventBeginTime;
    private Instant eventEndTime;
    private int maxSpeedValue;
    private int averageSpeedValue;
    private CardIdentifier cardNumberDriverSlotBegin;
    private int similarEventsNumber;

    /**
     * Replaces the Lombok getter so a missing time comes back as an empty Optional; the builder,
     * constructor and setter still take a plain Instant that may be null.
     */
    public Optional<Instant> getEventBeginTime() {
        return Optional.ofNullable(eventBeginTime);
    }

    public Optional<Instant> getEventEndTime() {
        return Optional.ofNullable(eventEndTime);
    }
}
