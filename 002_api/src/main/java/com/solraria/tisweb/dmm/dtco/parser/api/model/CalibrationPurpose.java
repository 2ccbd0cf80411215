/*
 * Maps a calibration purpose code to an enum entry, where each entry holds one or more inclusive
 * value ranges and a description. Single codes become a one-element range running from the value
 * to itself, while the RFU and manufacturer entries each span several codes. getByValue walks the
 * entries in declaration order and asks isInRange whether any range covers the value, and
 * getByName matches the constant name ignoring case. Both throw IllegalArgumentException when
 * nothing matches.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import lombok.Getter;

/**
 * Encoding of the &#39;Calibration purpose&#39; data type.
 */
public enum CalibrationPurpose {
    RESERVED_VALUE(0, "Reserved value"),
    ACTIVATION_RECORDING_OF_CALIBRATION_PARAMETERS_KNOWN_AT_THE_MOMENT_OF_THE_VU_ACTIVATION(1,
            "Activation: recording of calibration parameters known, at the moment of the VU activation"),
    FIRST_INSTALLATION_FIRST_CALIBRATION_OF_THE_VU_AFTER_ITS_ACTIVATION(2,
            "first installation: first calibration of the VU after its activation"),
    INSTALLATION_FIRST_CALIBRATION_OF_THE_VU_IN_THE_CURRENT_VEHICLE(3,
            "Installation: first calibration of the VU in the current vehicle"),
    PERIODIC_INSPECTION(4, "Periodic inspection"),
    ENTRY_OF_VRN_BY_COMPANY(5, "Entry of VRN by company"),
    TIME_ADJUSTMENT_WITHOUT_CALIBRATION(6, "Time adjustment without calibration"),
    AN_ACTIVE_ON_GOING_EVENT_OR_FAULTS(7, "An active/on-going event or fault"),
    /**
     * The upper bound 0x7F is inclusive, and the lower bound comes from
     * Constants.RFU_RANGE_BEGIN_VALUE.
     */
    RFU(Collections.singletonList(ValueRange.of(CalibrationPurpose.Constants.RFU_RANGE_BEGIN_VALUE, 0x7F)), "RFU"),
    /**
     * Covers 0x80 to 0xFF inclusive, so getByValue(0x90) returns this entry.
     */
    MANUFACTURER_SPECIFIC(Collections.singletonList(ValueRange.of(0x80, 0xFF)), "Manufacturer specific");

    @Getter
    private List<ValueRange> valueRanges;
    @Getter
    private String description;

    /**
     * Wraps a single code as a range that starts and ends at the same value, so isInRange treats
     * it as an exact match.
     */
    CalibrationPurpose(int value, String description) {
        this.valueRanges = Collections.singletonList(ValueRange.of(value, value));
        this.description = description;
    }

    CalibrationPurpose(List<ValueRange> valueRanges, String description) {
        this.valueRanges = valueRanges;
        this.description = description;
    }

    /**
     * Get the enum by value.
     *
     * @param value The value to check. Possible values are listed here {@link com.solraria.tisweb.dmm.dtco.parser.api.model.CalibrationPurpose}
     * @return The corresponding enum entry.
     */
    public static CalibrationPurpose getByValue(int value) {
        // Declaration order decides the result: the first entry with a covering range wins, so
        // reordering constants can change results where ranges share a value. Values outside every
        // range, such as 0x100 or any negative number, reach the throw.
        for (CalibrationPurpose element : CalibrationPurpose.values()) {
            if (isInRange(element, value)) {
                return element;
            }
        }
        throw new IllegalArgumentException("No CalibrationPurpose for value " + value);
    }

    private static boolean isInRange(CalibrationPurpose element, int value) {
        for (ValueRange range : element.valueRanges) {
            // Both bounds are inclusive, so for the range 0x80 to 0xFF the values 0x80 and 0xFF
            // both match.
            if (value >= range.getStart() && value <= range.getEnd()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the enum by name.
     *
     * @param value The name to check. Possible values are listed here {@link com.solraria.tisweb.dmm.dtco.parser.api.model.CalibrationPurpose}
     * @return The corresponding enum entry.
     */
    public static CalibrationPurpose getByName(String value) {
        for (CalibrationPurpose element : CalibrationPurpose.values()) {
            // Matches the Java constant name, not the description, so "periodic_inspection" gives
            // PERIODIC_INSPECTION; a null argument matches nothing and ends in the exception.
            if (element.name().equalsIgnoreCase(value)) {
                return element;
            }
        }
        throw new IllegalArgumentException("No CalibrationPurpose for name: " + value);
    }

    public static class Constants implements Serializable {
            public static final int RFU_RANGE_BEGIN_VALUE = 7;
    }
}
