/*
 * Maps a numeric event or fault type code to a constant with a description, checking the code
 * against each constant's inclusive value ranges. Codes 0 to 127 are fully covered by single-value
 * constants plus the RFU gaps, 128 to 255 are MANUFACTURER_SPECIFIC, and 1024 to 1053 have their
 * own constants. Any other code, such as a negative value, 300 or 1054, makes getByValue throw
 * IllegalArgumentException. Constants are grouped by the multiple of 16 their codes start at, and
 * each group begins with a constant whose description is the shared "No further details" text.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.Getter;

public enum EventFaultType {
    // *** Enum Elements ***
    GENERAL_NO_FURTHER_DETAILS(0, "No further details"),
    GENERAL_INSERTION_OF_A_NON_VALID_CARD(1, "Insertion of a non valid card"),
    GENERAL_CARD_CONFLICT(2, "Card conflict"),
    GENERAL_TIME_OVERLAP(3, "Time overlap"),
    GENERAL_DRIVING_WITHOUT_AN_APPROPRIATE_CARD(4, "Driving without an appropriate card"),
    GENERAL_CARD_INSERTION_WHILE_DRIVING(5, "Card insertion while driving"),
    GENERAL_LAST_CARD_SESSION_NOT_CORRECTLY_CLOSED(6, "Last card session not correctly closed"),
    GENERAL_OVER_SPEEDING(7, "Over speeding"),
    GENERAL_POWER_SUPPLY_INTERRUPTION(8, "Power supply interruption"),
    GENERAL_MOTION_DATA_ERROR(9, "Motion data error"),
    GENERAL_VEHICLE_MOTION_CONFLICT(10, "Vehicle Motion Conflict"),
    /**
     * Uses the shared text constant declared below; because it is a compile-time constant String,
     * its value is already available while these constants are being constructed.
     */
    VEHICLE_NO_FURTHER_DETAILS(16, EventFaultType.NO_FURTHER_DETAILS),
    VEHICLE_MOTION_SENSOR_AUTHENTICATION_FAILURE(17, "Motion sensor authentication failure"),
    VEHICLE_TACHOGRAPH_CARD_AUTHENTICATION_FAILURE(18, "Tachograph card authentication failure"),
    VEHICLE_UNAUTHORISED_CHANGE_OF_MOTION_SENSOR(19, "Unauthorised change of motion sensor"),
    VEHICLE_CARD_DATA_INPUT_INTEGRITY_ERROR(20, "Card data input integrity error"),
    VEHICLE_STORED_USER_DATA_INTEGRITY_ERROR(21, "Stored user data integrity error"),
    VEHICLE_INTERNAL_DATA_TRANSFER_ERROR(22, "Internal data transfer error"),
    VEHICLE_UNAUTHORISED_CASE_OPENING(23, "Unauthorised case opening"),
    VEHICLE_HARDWARE_SABOTAGE(24, "Hardware sabotage"),

    SENSOR_SECURITY_BREACH_NO_FURTHER_DETAILS(32, EventFaultType.NO_FURTHER_DETAILS),
    SENSOR_AUTHENTICATION_FAILURE(33, "Authentication failure"),
    SENSOR_STORED_DATA_INTEGRITY_ERROR(34, "Stored data integrity error"),
    SENSOR_INTERNAL_DATA_TRANSFER_ERROR(35, "Internal data transfer error"),
    SENSOR_UNAUTHORISED_CASE_OPENING(36, "Unauthorised case opening"),
    SENSOR_HARDWARE_SABOTAGE(37, "Hardware sabotage"),

    RECORDING_NO_FURTHER_DETAILS(48, EventFaultType.NO_FURTHER_DETAILS),
    RECORDING_VU_INTERNAL_FAULT(49, "VU internal fault"),
    RECORDING_PRINTER_FAULT(50, "Printer fault"),
    RECORDING_DISPLAY_FAULT(51, "Display fault"),
    RECORDING_DOWNLOADING_FAULT(52, "Downloading fault"),
    RECORDING_SENSOR_FAULT(53, "Sensor fault"),

    CARD_FAULT_NO_FURTHER_DETAILS(64, EventFaultType.NO_FURTHER_DETAILS),
    /**
     * Listed among the single codes rather than at the end, but since no ranges overlap, the order
     * of declaration does not change which constant getByValue returns.
     */
    MANUFACTURER_SPECIFIC(Arrays.asList(ValueRange.of(128, 255)), "Manufacturer specific"),
    GENERAL_TIME_CONFLICT(11, "Time conflict (GNSS versus VU internal clock)"),

    GNSS_NO_FURTHER_DETAILS(80, EventFaultType.NO_FURTHER_DETAILS),
    GNSS_INTERNAL_RECEIVER_FAULT(81, "Internal GNSS receiver fault"),
    GNSS_EXTERNAL_RECEIVER_FAULT(82, "External GNSS receiver fault"),
    GNSS_EXTERNAL_COMMUNICATION_FAULT(83, "External GNSS communication fault"),
    GNSS_NO_POSITION_DATA(84, "No GNSS position data"),
    GNSS_TAMPER_DETECTION(85, "Tamper detection of GNSS"),
    GNSS_EXTERNAL_FACILITY_CERTIFICATE_EXPIRED(86, "External GNSS facility certificate expired"),

    RCM_NO_FURTHER_DETAILS(96, EventFaultType.NO_FURTHER_DETAILS),
    RCM_FAULT(97, "Remote Communication Module fault"),
    RCM_REMOTE_COMMUNICATION_MODULE_FAULT(98, "Remote Communication Module communication fault"),

    ITS_NO_FURTHER_DETAILS(112, EventFaultType.NO_FURTHER_DETAILS),

    CENTREFIELD_NAME_OMISSION_OR_ERROR(1024, "Centrefield name omission or error"),
    CENTREFIELD_REG_NO_OMISSION_OR_ERROR(1025, "Centrefield registration number omission or error"),
    CENTREFIELD_DATE_OMISSION_OR_ERROR(1026, "Centrefield date omission or error"),
    CENTREFIELD_LOCATION_OMISSION_OR_ERROR(1027, "Centrefield location omission or error"),
    CENTREFIELD_ODOMETER_OMISSION_OR_ERROR(1028, "Centrefield odometer omission or error"),
    WRONG_MODE_SELECTED(1029, "Wrong mode switch apparently selected"),
    WRONG_CHART_USED(1030, "Wrong chart used"),
    DIRTY_OR_DAMAGED_CHART(1031, "Dirty or damaged chart"),
    CHART_INSERTED_INCORRECTLY(1032, "Chart inserted incorrectly"),
    DRIVE_SYSTEM_MALFUNCTION(1033, "Drive system malfunction"),
    CLOCK_STOPPED_OR_POWER_SUPPLY_MALFUNCTION(1034, "Clock stopped or power supply malfunction"),
    CLOCK_OUT_12H(1035, "Clock 12 hours out"),
    OVERLAPPING_TRACES(1036, "Overlapping traces"),
    NO_TRACES_RECORDED(1037, "No traces recorded at all"),
    SPEED_TRACE_MALFUNCTION(1038, "Apparent speed trace malfunction"),
    TIME_OR_MODE_TRACE_MALFUNCTION(1039, "Apparent time/mode trace malfunction"),
    DISTANCE_TRACE_MALFUNCTION(1040, "Apparent distance trace malfunction"),
    TRACES_DRAWN_BY_HAND(1041, "Traces drawn by hand"),
    INTERFERENCE_WITH_STYLUS(1042, "Apparent interference with stylus"),
    CHART_LEFT_IN_HEAD(1043, "Chart left in head more than 24 hours"),
    VEHICLE_DRIVEN_WITH_HEAD_OPEN(1044, "Vehicle driven with head open"),
    HEAD_OPEN_MORE_THAN_5MIN(1045, "Head open more than 5 minutes"),
    SEVERAL_HEAD_OPENINGS(1046, "Several brief openings of the head"),
    HEAD_NOT_PROPERLY_CLOSED(1047, "Head not properly closed"),
    OVERSPEED_90(1048, "Overspeed 90 kph/56 mph"),
    OVERSPEED_112(1049, "Overspeed 112 kph/70 mph"),
    START_AND_FINISH_INACCURATE_OR_INCOMPLETE(1050, "Start and finish duty inaccurate or incomplete"),
    CLOCK_OUT_1H(1051, "Clock out by 1 hour"),
    VEHICLE_CHANGE_DETAILS_OMMITTED_OR_INCORRECT(1052, "Vehicle change details ommitted or incorrect"),
    SPEED_LIMITER_FAULT(1053, "Speed trace in excess of 100Kph may indicate speed limiter fault"),

    /**
     * Fills exactly the codes between the defined groups up to 127, for example 12 to 15 between
     * GENERAL_TIME_CONFLICT at 11 and VEHICLE_NO_FURTHER_DETAILS at 16, so each code from 0 to 127
     * has exactly one match.
     */
    RFU(Arrays.asList(
            ValueRange.of(12, 15), ValueRange.of(25, 31), ValueRange.of(38, 47), ValueRange.of(54, 63),
            ValueRange.of(65, 79), ValueRange.of(87, 95), ValueRange.of(99, 111), ValueRange.of(113, 127)),
            "RFU");

    /**
     * Description shared by every group's opening constant, so those constants cannot be told
     * apart by description alone.
     */
    private static final String NO_FURTHER_DETAILS = "No further details";
    // *** Fields of enum elements ***
    private List<ValueRange> valueRanges;
    @Getter
    private String description;

    /**
     * Stores a single code as a one-element range with equal start and end, so isInRange covers
     * single codes and range constants the same way.
     */
    EventFaultType(int value, String description) {
        this.valueRanges = Collections.singletonList(ValueRange.of(value, value));
        this.description = description;
    }

    EventFaultType(List<ValueRange> valueRanges, String description) {
        this.valueRanges = valueRanges;
        this.description = description;
    }

    /**
     * Returns the first constant whose ranges contain the value. For example 20 matches only
     * VEHICLE_CARD_DATA_INPUT_INTEGRITY_ERROR, 30 falls in RFU's range 25 to 31, and 200 gives
     * MANUFACTURER_SPECIFIC. Nothing matches 500, so it throws.
     */
    public static EventFaultType getByValue(int value) {
        for (EventFaultType element : EventFaultType.values()) {
            if (isInRange(element, value)) {
                return element;
            }
        }
        // default not found
        throw new IllegalArgumentException("No EventFaultType for value " + value);
    }

    /**
     * Bounds are inclusive on both ends, and a constant matches if any one of its ranges contains
     * the value.
     */
    private static boolean isInRange(EventFaultType element, int value) {
        for (ValueRange range : element.valueRanges) {
            if (value >= range.getStart() && value <= range.getEnd()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the constant name ignoring case; a null or unknown name matches nothing and throws
     * instead of returning a default.
     */
    public static EventFaultType getByName(String value) {
        for (EventFaultType element : EventFaultType.values()) {
            if (element.name().equalsIgnoreCase(value)) {
                return element;
            }
        }
        throw new IllegalArgumentException("There is no EventFaultType for name: " + value);
    }

    // upper bound of the first value range
    public int getValue() {
        // For single-code constants this is the code itself, for example 1029 for
        // WRONG_MODE_SELECTED. For the range constants it is only the end of their first range:
        // 255 for MANUFACTURER_SPECIFIC and 15 for RFU, which getByValue maps back to RFU, not to
        // the original code.
        return this.valueRanges.get(0).getEnd();
    }

    /**
     * Looks up the constant by name through getByName, so an unknown name throws
     * IllegalArgumentException instead of returning null.
     */
    public static String getDescriptionByName(String value) {
        return EventFaultType.getByName(value).description;
    }
}
