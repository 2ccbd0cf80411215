/*
 * Maps equipment type codes 0x00 to 0x11 to named constants and back, looking a constant up either
 * by its code or by its name in any letter case.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api.model;

public enum EquipmentType {
    RESERVED(0x00),
    DRIVER_CARD(0x01),
    WORKSHOP_CARD(0x02),
    CONTROL_CARD(0x03),
    COMPANY_CARD(0x04),
    MANUFACTURING_CARD(0x05),
    VEHICLE_UNIT(0x06),
    MOTION_SENSOR(0x07),
    GNSS_FACILITY(0x08),
    REMOTE_COMMUNICATION_MODULE(0x09),
    ITS_INTERFACE_MODULE(0x0A),
    PLAGUE(0x0B),
    M1_N1_ADAPTER(0x0C),
    ERCA(0x0D),
    MSCA(0x0E),
    EXTERNAL_GNSS_CONNECTION(0x0F),
    UNUSED(0x10),
    RFU(0x11),
    ;

    private int value;

    public int getValue() {
        return value;
    }

    /**
     * An exact code match is tried first, and any unmatched code at or above 0x11 falls back to
     * RFU, so 0x20 gives RFU. Every code from 0 to 0x11 has its own constant, so only negative
     * codes such as -1 reach the exception.
     */
    public static EquipmentType getByValue(int value) {
        for (EquipmentType equipmentType : EquipmentType.values()) {
            if (equipmentType.value == value) {
                return equipmentType;
            }
        }
        if (value >= RFU.value) {
            return RFU;
        }
        throw new IllegalArgumentException("No EquipmentType for value " + value);
    }

    /**
     * Uses equalsIgnoreCase, so "driver_card" gives DRIVER_CARD; an unknown name or null matches
     * nothing and throws IllegalArgumentException.
     */
    public static EquipmentType getByName(String name) {
        for (EquipmentType equipmentType : EquipmentType.values()) {
            if (equipmentType.name().equalsIgnoreCase(name)) {
                return equipmentType;
            }
        }
        throw new IllegalArgumentException("No EquipmentType " + name);
    }

    EquipmentType(int value) {
        this.value = value;
    }
}
