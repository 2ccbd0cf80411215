/*
 * Maps record type byte values to named constants with readable descriptions. Most constants cover
 * exactly one value, while RFU and MANUFACTURER_SPECIFIC each cover a whole band. As a result,
 * getByValue resolves any value from 0x01 to 0xFF by scanning the constants in declaration order
 * and testing each constant's ranges.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.util.Collections;
import java.util.List;

import lombok.Getter;

@Getter
public enum RecordType {
    ACTIVITY_CHANGE_INFO(0x01, "Activity Change Info"),
    CARD_SLOTS_STATUS(0x02, "Card Slots Status"),
    CURRENT_DATE_TIME(0x03, "Current Date Time"),
    MEMBER_STATE_CERTIFICATE(0x04, "Member State Certificate"),
    ODOMETER_VALUE_MIDNIGHT(0x05, "Odometer Value Midnight"),
    DATE_OF_DAY_DOWNLOADED(0x06, "Date Of Day Downloaded"),
    SENSOR_PAIRED(0x07, "Sensor Paired"),
    SIGNATURE(0x08, "Signature"),
    SPECIFIC_CONDITION_RECORD(0x09, "Specific Condition Record"),
    VEHICLE_IDENTIFICATION_NUMBER(0x0A, "Vehicle Identification Number"),
    VEHICLE_REGISTRATION_NUMBER(0x0B, "Vehicle Registration Number"),
    VU_CALIBRATION_RECORD(0x0C, "Vu Calibration Record"),
    VU_CARD_IW_RECORD(0x0D, "Vu Card IW Record"),
    VU_CARD_RECORD(0x0E, "Vu Card Record"),
    VU_CERTIFICATE(0x0F, "Vu Certificate"),
    VU_COMPANY_LOCKS_RECORD(0x10, "Vu Company Locks Record,"),
    VU_CONTROL_ACTIVITY_RECORD(0x11, "Vu Control Activity Record"),
    VU_DETAILED_SPEED_BLOCK(0x12, "Vu Detailed Speed VehicleUnitBlock"),
    VU_DOWNLOADABLE_PERIOD(0x13, "Vu Downloadable Period"),
    VU_DOWNLOAD_ACTIVITY_DATA(0x14, "Vu Download Activity Data,"),
    VU_EVENT_RECORD(0x15, "Vu Event Record"),
    VU_GNSS_CD_RECORD(0x16, "Vu GNSS CD Record,"),
    VU_ITS_CONSENT_RECORD(0x17, "Vu Event Record,"),
    VU_FAULT_RECORD(0x18, "Vu Fault Record"),
    VU_IDENTIFICATION(0x19, "Vu Identification"),
    VU_OVER_SPEEDING_CONTROL_DATA(0x1A, "Vu Over Speeding Control Data"),
    VU_OVER_SPEEDING_EVENT_RECORD(0x1B, "Vu Over Speeding Event Record"),
    VU_PLACE_DAILY_WORK_PERIOD_RECORD(0x1C, "Vu Place Daily Work Period Record"),
    VU_TIME_ADJUSTMENT_GNSS_RECORD(0x1D, "Vu Time Adjustment GNSS Record"),
    VU_TIME_ADJUSTMENT_RECORD(0x1E, "Vu Time Adjustment Record"),
    VU_POWER_SUPPLY_INTERRUPTION_RECORD(0x1F, "Vu Power Supply Interruption Record"),
    SENSOR_PAIRED_RECORD(0x20, "Sensor Paired Record"),
    SENSOR_EXTERNAL_GNSS_COUPLED_RECORD(0x21, "Sensor External GNSS Coupled Record"),
    RFU(Collections.singletonList(ValueRange.of(0x22, 0x7F)), "RFU"),
    MANUFACTURER_SPECIFIC(Collections.singletonList(ValueRange.of(0x80, 0xFF)), "Manufacturer specific");

    /**
     * Each range has inclusive start and end bounds; the single-value constructor stores a range
     * whose start equals its end.
     */
    private List<ValueRange> valueRanges;
    private String description;

    /**
     * Wraps one code in a range such as ValueRange.of(0x0A, 0x0A), so lookup treats single codes
     * and bands the same way.
     */
    RecordType(int value, String description) {
        valueRanges = Collections.singletonList(ValueRange.of(value, value));
        this.description = description;
    }

    /**
     * Stores the caller's list as given; used by the constants that span a band of codes.
     */
    RecordType(List<ValueRange> valueRanges, String description) {
        this.valueRanges = valueRanges;
        this.description = description;
    }

    /**
     * Returns the first constant whose ranges contain the value. For example, 0x0A gives
     * VEHICLE_IDENTIFICATION_NUMBER, and 0x90 falls in 0x80..0xFF, giving MANUFACTURER_SPECIFIC.
     * Values outside 0x01..0xFF, such as 0x00 or a negative int, throw IllegalArgumentException.
     */
    public static RecordType getByValue(int value) {
        for (RecordType element : RecordType.values()) {
            if (isInRange(element, value)) {
                return element;
            }
        }
        throw new IllegalArgumentException("No RecordType for value " + value);
    }

    /**
     * Both bounds are inclusive, so 0x7F still counts as RFU while 0x80 belongs to the next band.
     */
    private static boolean isInRange(RecordType element, int value) {
        for (ValueRange range : element.valueRanges) {
            if (value >= range.getStart() && value <= range.getEnd()) {
                return true;
            }
        }
        return false;
    }
}
