/*
 * Mutable value class behind DriverCardVehicle; Lombok generates the all-fields constructor,
 * accessors, setters, equals and hashCode. Two factories build it: one from a raw card vehicle
 * record, and one that copies another DriverCardVehicle, used when a VIN must be set without
 * touching the source.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.facade.driver;

import com.solraria.tisweb.dmm.dtco.parser.api.facade.DriverCardVehicle;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardVehicleRecord;
import com.solraria.tisweb.dmm.dtco.parser.api.model.NationCode;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleRegistrationIdentification;

import java.time.Instant;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode
@Data
@AllArgsConstructor
public class DriverCardVehicleImpl implements DriverCardVehicle {
    private String vrn;
    private String vin;
    private NationCode registrationCountry;
    private Instant firstUse;

    @Override
    public Optional<String> getVin() {
        // The VIN is held nullable and exposed as an Optional; Lombok generates no getter of its
        // own for it, because this method already exists.
        return Optional.ofNullable(vin);
    }

    public static DriverCardVehicle fromCardVehicleRecord(final CardVehicleRecord from) {
        VehicleRegistrationIdentification registration = from.getVehicleRegistration();
        // The VIN is trimmed and may be null, and the first use may be null too; such vehicles are
        // later dropped by the card's vehicle grouping.
        return new DriverCardVehicleImpl(
                registration.getVehicleRegistrationNumber().getVehicleRegNumber().getValue(),
                from.getVehicleIdentificationNumber().map(String::trim).orElse(null),
                NationCode.getByNationNumeric(registration.getVehicleRegistrationNation()),
                from.getVehicleFirstUse().orElse(null));
    }

    public static DriverCardVehicleImpl fromDriverCardVehicle(final DriverCardVehicle from) {
        return new DriverCardVehicleImpl(
                from.getVrn(),
                from.getVin().orElse(null),
                from.getRegistrationCountry(),
                from.getFirstUse()
        );
    }
}
