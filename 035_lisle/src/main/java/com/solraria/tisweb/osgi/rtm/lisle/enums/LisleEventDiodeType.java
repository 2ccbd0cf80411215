/*
 * Maps each diode state to the string name carried in events, read through getType.
 */
package com.solraria.tisweb.osgi.rtm.lisle.enums;

public enum LisleEventDiodeType {

    DIODE_OFF("diodeOff"),
    GREEN_ON("diodeGreen"),
    GREEN_FLASHING("diodeFlashingGreen"),
    GREEN_RAPID_FLASH("diodeRapidGreen"),
    RED_ON("diodeRed"),
    RED_FLASHING("diodeFlashingRed");

    /**
     * Set only in the constructor, and the enum has no setter.
     */
    private String type;

    public String getType() {
        return type;
    }

    LisleEventDiodeType(final String type) {
        this.type = type;
    }
}
