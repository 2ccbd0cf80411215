/*
 * Holds the decoded fields of one vehicle-unit calibration record as a serializable value object.
 * Lombok generates the constructors, builder, setters, equals, hashCode and toString. The four
 * time getters here return Optional, while their setters and the builder still take a plain
 * Instant.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import static java.util.Optional.ofNullable;

import java.io.Serializable;
import java.time.Instant;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class VuCalibrationRecord2v2 implements Serializable {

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

	private int oldOdometerValue;

	private int newOdometerValue;

	private Instant oldTimeValue;

	private Instant newTimeValue;

	private Instant nextCalibrationDate;

	private ExtendedSerialNumber sensorSerialNumber;

	private ExtendedSerialNumber sensorGNSSSerialNumber;

	private ExtendedSerialNumber rcmSerialNumber;

	/**
	 * Neither the no-argument constructor nor a builder that skips this field creates a list, so
	 * it can be null.
	 */
	private List<SealRecord> sealRecords;

	private int byDefaultLoadType;

	private NationNumeric calibrationCountry;

	private Instant calibrationCountryTimestamp;

	/**
	 * Lombok makes no getter where one of the same name already exists, so this Optional version
	 * replaces it; a null field gives Optional.empty().
	 */
	public Optional<Instant> getWorkshopCardExpiryDate() {
		return ofNullable(workshopCardExpiryDate);
	}

	public Optional<Instant> getOldTimeValue() {
		return ofNullable(oldTimeValue);
	}

	public Optional<Instant> getNewTimeValue() {
		return ofNullable(newTimeValue);
	}

	public Optional<Instant> getNextCalibrationDate() {
		return ofNullable(nextCalibrationDate);
	}
}
