/*
 * Maps each reminder entity to the lowercase, hyphenated type string from getType, e.g. CO_DRIVER
 * to "co-driver".
 */
package com.solraria.tisweb.osgi.rtm.authentication.enums;

public enum ReminderEntity {
    VEHICLE("vehicle"), DRIVER("driver"), CO_DRIVER("co-driver"), SPECIAL_DATA("special-data");

    private final String type;

    public String getType() {
        return type;
    }

    ReminderEntity(String type) {
        this.type = type;
    }
}
