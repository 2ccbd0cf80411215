package com.solraria.tisweb.dmm.dtco.parser.core;

/**
 * <p>This class contains constants for identification of major parsing errors.
 * It allows to better understand the source of an error and to split errors into categories.</p>
 */
public class ParsingErrorCodes {

    /**
     * These fields are public, static and not final, so any code can reassign them; callers
     * compare or report the string values.
     */
    public static String INCORRECT_ACTIVITY_PREVIOUS_RECORD_LENGTH = "incorrect-activity-previous-record-length";

    /**
     * Used when a generation 2 application identification is two bytes short of the expected size.
     */
    public static String STRUCTURE_1C_WITHOUT_AMENDMENT = "structure-1c-without-amendment";

    /**
     * Faults data block parser constants
     */
    public static String FAULTS_DATA_BLOCK_INVALID_LENGTH = "faults-data-block-invalid-length";

    /**
     * Events data block parse constants
     */
    public static String EVENTS_DATA_GEN_1_BLOCK_INVALID_LENGTH = "events-data-gen-1-block-invalid-length";

    /**
     * Each data block has separate codes per generation so errors can be split by structure type.
     */
    public static String EVENTS_DATA_GEN_2_BLOCK_INVALID_LENGTH = "events-data-gen-2-block-invalid-length";

    /**
     * Driver activity data block parser constants
     */
    public static String DRIVER_ACTIVITY_DATA_BLOCK_INVALID_LENGTH = "driver-activity-data-block-invalid-length";

    /**
     * Vehicles used data block parser constants
     */
    public static String VEHICLES_USED_GEN_1_BLOCK_INVALID_LENGTH = "vehicles-used-gen-1-block-invalid-length";

    public static String VEHICLES_USED_GEN_2_BLOCK_INVALID_LENGTH = "vehicles-used-gen-2-block-invalid-length";

    /**
     * Places data block parser constants
     */
    public static String PLACES_GEN_1_BLOCK_INVALID_LENGTH = "places-gen-1-block-invalid-length";

    public static String PLACES_GEN_2_BLOCK_INVALID_LENGTH = "places-gen-2-block-invalid-length";

    /**
     * Gnss places data block parser constants
     */
    public static String GNSS_PLACES_BLOCK_INVALID_LENGTH = "gnss-places-block-invalid-length";

    /**
     * Specific conditions data block parser constants
     */
    public static String SPECIFIC_CONDITIONS_BLOCK_INVALID_LENGTH = "specific-conditions-block-invalid-length";

    /**
     * Vehicle units used data block parser constants
     */
    public static String VEHICLE_UNITS_USED_BLOCK_INVALID_LENGTH = "vehicle-units-used-block-invalid-length";

    /**
     * The codes below are not tied to one block parser and can be raised from several places.
     */
    public static String UNKNOWN_BLOCK_TYPE = "unknown-block-type";

    /**
     * Code page values are checked in the vehicle registration number; see the fault record
     * validator for the accepted range.
     */
    public static String INVALID_VEHICLE_REGISTRATION_NUMBER_CODE_PAGE_RANGE = "invalid-vehicle-registration-number-code-page-range";

    public static String MISSING_EXPECTED_IDENTIFIER = "missing-expected-identifier";

}
