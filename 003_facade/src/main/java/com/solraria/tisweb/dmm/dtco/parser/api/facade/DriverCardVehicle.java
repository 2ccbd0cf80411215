/*
 * One vehicle seen on a card: VRN, optional VIN, registration nation and first-use instant.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.facade;

import com.solraria.tisweb.dmm.dtco.parser.api.model.NationCode;

import java.time.Instant;
import java.util.Optional;

public interface DriverCardVehicle {
    String getVrn();

    Optional<String> getVin();

    NationCode getRegistrationCountry();

    Instant getFirstUse();
}
