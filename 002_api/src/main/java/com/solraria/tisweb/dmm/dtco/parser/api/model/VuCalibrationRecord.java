/*
 * Holds one calibration record's workshop, vehicle, tyre, odometer, time and seal data as a
 * serializable Lombok bean with builder, setters, equals and hashCode. The four Instant fields are
 * read through hand-written Optional getters instead of Lombok's plain ones.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class VuCalibrationRecord implements Serializable {
    private CalibrationPurpose calibrationPurpose;
    private Name workshopName;
    private Address workshopAddress;
    private CardIdentifier workshopCardNumber;
    private Instant workshopCardExpiryDate;
    private String vehicleIdentificationNumber;
    private VehicleRegistrationIdentification vehicleRegistrationIdentification;
    private int vehicleCharacteristicConstantW;
    private int constantOfRecordingEquipmentK;
    private int tyreCircumferenceL;
    private String tyreSize;
    private int authorisedSpeed;
    /**
     * Primitive ints default to 0 when the builder or no-arg constructor leaves them unset, so
     * absence cannot be told apart from zero.
     */
    private int oldOdometerValue;
    private int newOdometerValue;
    private Instant oldTimeValue;
    private Instant newTimeValue;
    private Instant nextCalibrationDate;
    /**
     * Stays null unless set.
     */
    private List<SealRecord> sealRecords;

    /**
     * Lombok skips generating this getter because one is declared, so a null field comes back as
     * Optional.empty(); the setter and builder still take a plain Instant.
     */
    public Optional<Instant> getWorkshopCardExpiryDate() {
        return Optional.ofNullable(workshopCardExpiryDate);
    }

    public Optional<Instant> getOldTimeValue() {
        return Optional.ofNullable(oldTimeValue);
    }

    public Optional<Instant> getNewTimeValue() {
        return Optional.ofNullable(newTimeValue);
    }

    public Optional<Instant> getNextCalibrationDate() {
        return Optional.ofNullable(nextCalibrationDate);
    }
}
