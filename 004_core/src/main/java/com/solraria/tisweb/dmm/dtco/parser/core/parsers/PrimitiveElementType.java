/*
 * Enum of the primitive element type names, each carrying its exact string key, plus a reverse
 * lookup from key to constant. The lookup map is built once when the class is initialised by
 * collecting every constant under its key, so two constants sharing a key would make
 * initialisation fail. getByStringKey matches keys exactly and case-sensitively and throws
 * UnsupportedOperationException when nothing matches, so callers never receive null.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Lombok's generated getValue is the key extractor used to build the lookup map.
 */
@Getter
@AllArgsConstructor
@SuppressWarnings("squid:S115")
public enum PrimitiveElementType {

    INT("int"),
    LONG("long"),
    BCD_STRING("BCDString"),
    IA5_STRING("IA5String"),
    STRING_HEX("stringHex"),
    STRING("string"),
    TIME_REAL("TimeReal"),
    DATE_REAL("DateReal"),
    BYTE("byte"),
    NATION_NUMERIC("NationNumeric"),
    NATION_ALPHA("NationAlpha"),
    KEY_IDENTIFIER("KeyIdentifier"),
    EQUIPMENT_TYPE("EquipmentType"),
    CARD_ACTIVITY_CHANGE_INFO("CardActivityChangeInfo"),
    VU_ACTIVITY_CHANGE_INFO("VuActivityChangeInfo"),
    CONTROL_TYPE("ControlType"),
    SPECIFIC_CONDITION_TYPE("SpecificConditionType"),
    ENTRY_TYPE_DAILY_WORK_PERIOD("EntryTypeDailyWorkPeriod"),
    REGION_NUMERIC("RegionNumeric"),
    EVENT_FAULT_TYPE("EventFaultType"),
    ENCODED_STRING("encodedString"),
    CARD_SLOTS_STATUS("CardSlotsStatus"),
    EVENT_FAULT_RECORD_PURPOSE("EventFaultRecordPurpose"),
    MANUAL_INPUT_FLAG("ManualInputFlag"),
    CARD_SLOT_NUMBER("CardSlotNumber"),
    COORDINATE("Coordinate"),
    STRUCTURE_INDEX("StructureIndex"),
    GENERATION("Generation"),
    CALIBRATION_PURPOSE("CalibrationPurpose"),
    VU_ABILITY("VuAbility"),
    BOOLEAN("boolean"),
    DER_ENCODED_INT("DerEncodedInt"),
    STORED_IN_CONTEXT("StoredInContext"),
    RESET_CONTEXT("ResetContext"),
    RECORD_TYPE("RecordType"),
    POSITION_AUTHENTICATIONS_STATUS("PositionAuthenticationStatus"),
    OPERATION_TYPE("OperationType"),
    GNSS_PLACE_AUTH_RECORD("GnssPlaceAuthRecord"),
    LOAD_TYPE("LoadType"),
    OCTET_STRING("OctetString");

    /**
     * Spelling and case must match the keys passed to getByStringKey, e.g. "BCDString" resolves
     * but "bcdstring" does not.
     */
    private String value;

    // lookup by string value
    private static final Map<String, PrimitiveElementType> enumMap = Collections.unmodifiableMap(
            Stream.of(PrimitiveElementType.values()).collect(Collectors.toMap(PrimitiveElementType::getValue, Function.identity()))
    );

    /**
     * Any key without a constant, such as "Int" instead of "int", fails fast with the key in the
     * message instead of returning null.
     */
    public static PrimitiveElementType getByStringKey(String key) {
        PrimitiveElementType type = enumMap.get(key);
        if (type == null) {
            throw new UnsupportedOperationException("There is not PrimitiveElementType defined for: " + key);
        }
        return type;
    }
}
