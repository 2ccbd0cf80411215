/*
 * Lombok data holder for the vehicle a card was previously inserted in, tagged with the unit's
 * generation.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.time.Instant;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PreviousVehicleInfoGeneration2 implements PreviousVehicleInfo {
    private VehicleRegistrationIdentification vehicleRegistrationIdentification;
    /**
     * Withdrawal time of the card from the previous vehicle, optional field
     */
    private Instant cardWithdrawalTime;
    private Generation vuGeneration;

    /**
     * Replaces the Lombok getter, so a null withdrawal time is returned as an empty Optional.
     */
    @Override
    public Optional<Instant> getCardWithdrawalTime() {
        return Optional.ofNullable(cardWithdrawalTime);
    }
}
