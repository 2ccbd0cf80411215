/*
 * Read view of a previous vehicle: its registration, an optional card withdrawal time and its unit
 * generation.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

public interface PreviousVehicleInfo extends Serializable {
    VehicleRegistrationIdentification getVehicleRegistrationIdentification();

    Optional<Instant> getCardWithdrawalTime();

    Generation getVuGeneration();
}
