/*
 * Copies a DriverIdentification into a TachomatDriverIdentification field by field and turns the
 * id into its string form.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.smartcard;

import com.solraria.tisweb.osgi.dmm.device.api.drivercard.DriverIdentification;

public class TachomatDriverIdentificationMapper {

    public static TachomatDriverIdentification mapFromDriverIdentification(DriverIdentification driverIdentification) {
        // The call to toString on the id throws a NullPointerException if the source has no id.
        return TachomatDriverIdentification.builder()
                .id(driverIdentification.getId().toString())
                .driverCardDriverId(driverIdentification.getDriverCardDriverId())
                .driverCardIssuer(driverIdentification.getDriverCardIssuer())
                .firstName(driverIdentification.getFirstName())
                .lastName(driverIdentification.getLastName())
                .firstActivityTime(driverIdentification.getFirstActivityTime())
                .build();
    }
}
