/*
 * Event property keys; EXTENDED_SERIAL_NUMBER gives the map key under which health-check events
 * carry a card serial number.
 */
package com.solraria.tisweb.osgi.rtm.cardterminalcommons.enums;

import lombok.Getter;

@Getter
public enum HealthCheckEventProperties {

    EXTENDED_SERIAL_NUMBER("extendedSerialNumber");

    private String name;

    HealthCheckEventProperties(String name) {
        this.name = name;
    }
}
