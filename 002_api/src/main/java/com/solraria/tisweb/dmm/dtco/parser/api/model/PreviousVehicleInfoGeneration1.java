package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.time.Instant;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PreviousVehicleInfoGeneration1 implements PreviousVehicleInfo {

    /**
     * The registration id of the related Vehicle Unit.
     */
    private VehicleRegistrationIdentification vehicleRegistrationIdentification;

    /**
     * The time when the driver card was withdrawn from the related Vehicle Unit.
     */
    private Instant cardWithdrawalTime;

    /**
     * Always reports GEN_1, regardless of the field values.
     */
    @Override
    public Generation getVuGeneration() {
        return Generation.GEN_1;
    }

    /**
     * Wraps the field in an Optional, so a withdrawal time left null, as after the no-argument
     * constructor, comes back empty.
     */
    @Override
    public Optional<Instant> getCardWithdrawalTime() {
        return Optional.ofNullable(cardWithdrawalTime);
    }
}
