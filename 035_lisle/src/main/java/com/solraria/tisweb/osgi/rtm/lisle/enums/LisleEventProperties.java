/*
 * Names the event property keys for card position, device, slot and extended serial number, each
 * returning its key string from getName.
 */
package com.solraria.tisweb.osgi.rtm.lisle.enums;

public enum LisleEventProperties {

    CARD_POSITION("cardPosition"),
    DEVICE_NAME("device"),
    SLOT_NUMBER("slot"),
    EXTENDED_SERIAL_NUMBER("extendedSerialNumber");

    private String name;

    public String getName() {
        return name;
    }

    LisleEventProperties(final String name) {
        this.name = name;
    }
}
