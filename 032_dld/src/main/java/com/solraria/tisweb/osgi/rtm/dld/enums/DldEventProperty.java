/*
 * Maps each constant to the string key used in the event property maps.
 */
package com.solraria.tisweb.osgi.rtm.dld.enums;

public enum DldEventProperty {

    SERIAL_IDS("serialIds"),
    CARDS_ID_TO_REGISTER("cardsToRegister");

    private final String name;

    public String getName() {
        return name;
    }

    DldEventProperty(String name) {
        this.name = name;
    }
}
