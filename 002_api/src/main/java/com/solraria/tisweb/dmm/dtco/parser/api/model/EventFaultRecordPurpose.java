/*
 * Maps a one-byte event or fault record purpose code to a constant by checking it against one or
 * more inclusive value ranges per constant. Codes 0 to 7 each have their own constant, 8 to 127
 * resolve to RFU and 128 to 255 to MANUFACTURER_SPECIFIC. Any code outside 0 to 255 makes
 * getByValue throw IllegalArgumentException.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import lombok.Getter;

public enum EventFaultRecordPurpose {
    // *** Enum Elements ***
    ONE_OF_THE_10_MOST_RECENT_OR_LAST_EVENT_OR_FAULTS(0, "One of the 10 most recent (or last) events or faults"),
    THE_LONGEST_EVENT_FOR_ONE_OF_THE_LAST_10_DAYS_OF_OCCURRENCE(1, "The longest event for one of the last 10 days of occurrence"),
    ONE_OF_THE_5_LONGEST_EVENTS_OVER_THE_LAST_365_DAYS(2, "One of the 5 longest events over the last 365 days"),
    THE_LAST_EVENT_FOR_ONE_OF_LAST_10_DAYS_OF_OCCURRENCE(3, "The last event for one of the last 10 days of occurrence"),
    THE_MOST_SERIOUS_EVENT_FOR_ONE_OF_LAST_10_DAYS_OF_OCCURRENCE(4, "The most serious event for one of the last 10 days of occurrence"),
    ONE_OF_THE_5_MOST_SERIOUS_EVENTS_OVER_THE_LAST_365_DAYS(5, "One of the 5 most serious events over the last 365 days"),
    THE_FIRST_EVENT_OR_FAULT_HAVING_OCCURRED_AFTER_THE_LAST_CALIBRATION(6, "The first event or fault having occurred after the last calibration"),
    AN_ACTIVE_ON_GOING_EVENT_OR_FAULTS(7, "An active/on-going event or fault"),
    /**
     * Starts at the nested constant 8, directly after the last single-value code 7, so the fixed
     * codes and the RFU range neither overlap nor leave a gap.
     */
    RFU(Collections.singletonList(ValueRange.of(Constants.RFU_VALUE_RANGE_BEGIN_VALUE, 127)), "RFU"),
    MANUFACTURER_SPECIFIC(Collections.singletonList(ValueRange.of(128, 255)), "Manufacturer specific");

    // *** Fields of enum elements ***
    @Getter
    private List<ValueRange> valueRanges;
    @Getter
    private String description;

    /**
     * Wraps a single code as a one-element range whose start and end are equal, so the range check
     * in getByValue handles both kinds of constant alike.
     */
    EventFaultRecordPurpose(int value, String description) {
        this.valueRanges = Collections.singletonList(ValueRange.of(value, value));
        this.description = description;
    }

    EventFaultRecordPurpose(List<ValueRange> valueRanges, String description) {
        this.valueRanges = valueRanges;
        this.description = description;
    }

    /**
     * Returns the first constant in declaration order whose ranges contain the value; the ranges
     * do not overlap, so at most one can match, for example 42 resolves to RFU.
     */
    public static EventFaultRecordPurpose getByValue(int value) {
        for (EventFaultRecordPurpose element : EventFaultRecordPurpose.values()) {
            if (isInRange(element, value)) {
                return element;
            }
        }
        // default not found
        throw new IllegalArgumentException("No EventFaultRecordPurpose for value " + value);
    }

    /**
     * Bounds are inclusive on both ends, so 128 and 255 both belong to MANUFACTURER_SPECIFIC.
     */
    private static boolean isInRange(EventFaultRecordPurpose element, int value) {
        for (ValueRange range : element.valueRanges) {
            if (value >= range.getStart() && value <= range.getEnd()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the constant name ignoring case; a null or unknown name matches nothing and throws.
     */
    public static EventFaultRecordPurpose getByName(final String value) {
        for (EventFaultRecordPurpose element : EventFaultRecordPurpose.values()) {
            if (element.name().equalsIgnoreCase(value)) {
                return element;
            }
        }
        throw new IllegalArgumentException("No EventFaultRecordPurpose for name: " + value);
    }

    public static class Constants implements Serializable {
        public static final int RFU_VALUE_RANGE_BEGIN_VALUE = 8;
    }
}
