/*
 * Maps a numeric equipment type code to a constant with a readable description, with lookups by
 * code, constant name or description text. Codes 0 to 17 each map to exactly one constant, and any
 * higher code is folded into RFU. Lombok supplies getValue and getDescription, and every lookup
 * that finds nothing throws IllegalArgumentException.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import lombok.Getter;

@Getter
public enum EquipmentType {
    RESERVED(0,"Reserved"),
    DRIVER_CARD(1, "Driver Card"),
    WORKSHOP_CARD(2,"Workshop Card"),
    CONTROL_CARD(3,"Control Card"),
    COMPANY_CARD(4,"Company Card"),
    MANUFACTURING_CARD(5,"Manufacturing Card"),
    VEHICLE_UNIT(6,"Vehicle Unit"),
    MOTION_SENSOR(7,"Motion Sensor"),
    GNSS_FACILITY(8,"GNSS Facility."),
    REMOTE_COMMUNICATION_MODULE(9,"Remote Communication Module"),
    ITS_INTERFACE_MODULE(10,"ITS interface module"),
    PLAGUE(11,"Plaque"),
    M1_N1_ADAPTER(12,"M1/N1 Adapter"),
    ERCA(13,"European Root CA (ERCA)"),
    MSCA(14,"Member State CA (MSCA)"),
    EXTERNAL_GNSS_CONNECTION(15,"External GNSS connection"),
    UNUSED(16,"Unused"),
    RFU(17,"RFU");


    /**
     * Lowest code treated as RFU; it equals the code of the RFU constant, so the exact match in
     * getByValue and the range check agree on 17.
     */
    public static final int RFU_RANGE_START = 17;
    private int value;
    private String description;

    EquipmentType(int value, String description){
        this.value = value;
        this.description = description;
    }

    /**
     * An exact code match is tried first, then the range check: 200 falls through the loop and
     * returns RFU, while a negative code such as -1 reaches the exception.
     */
    public static EquipmentType getByValue(final int value) {
        for (EquipmentType equipmentType : EquipmentType.values()) {
            if (equipmentType.value == value) {
                return equipmentType;
            }
        }
        if(value >= RFU_RANGE_START){
            return EquipmentType.RFU;
        }
        throw new IllegalArgumentException("No EquipmentTypeG2 for value " + value);
    }

    public static EquipmentType getByName(final String nameValue) {
        for (EquipmentType equipmentType : EquipmentType.values()) {
            if (equipmentType.name().equalsIgnoreCase(nameValue)) {
                return equipmentType;
            }
        }
        throw new IllegalArgumentException("No EquipmentTypeG2 " + nameValue);
    }

    /**
     * Compares against the stored description ignoring case only, so the text must match in full,
     * including the trailing period in "GNSS Facility.".
     */
    public static EquipmentType getByDescription(final String description) {
        for (EquipmentType equipmentType : EquipmentType.values()) {
            if (equipmentType.getDescription().equalsIgnoreCase(description)) {
                return equipmentType;
            }
        }
        throw new IllegalArgumentException("No EquipmentTypeG2 " + description);
    }
}
