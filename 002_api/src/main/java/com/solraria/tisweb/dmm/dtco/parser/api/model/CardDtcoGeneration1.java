/*
 * Gathers the parsed contents of a generation 1 driver card into one object, with one field per
 * card section plus the certificate validity results. Each section getter wraps its field in an
 * Optional, so a section that was not parsed reads as empty instead of null. The two list methods
 * pick sections out of this object's field values by interface, so signature checks and per-file
 * processing run over whichever sections are present.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class CardDtcoGeneration1 implements DtcoDataFile, Serializable {

	private DriverCardApplicationIdentificationGeneration1 applicationIdentification;
	private CardCertificate cardCertificate;
	private CaCertificate caCertificate;
	private Identification identification;
	private CardDownload cardDownload;
	private CardDrivingLicenseInformation drivingLicenseInfo;
	private CardEventData cardEventData;
	private CardFaultData cardFaultData;
	private CardDriverActivity activityData;
	private VehicleUsed vehicleUsed;
	private Places places;
	private CurrentUsage currentUsage;
	private ControlActivityData controlActivityData;
	private SpecificConditions specificConditions;

	/**
	 * These are filled in from outside after parsing. The two end-of-validity instants may stay
	 * null until set, and their getters below turn that into an empty Optional.
	 */
	private boolean certificatesValid;
	private Instant equipmentCertificateEndOfValidity;
	private Instant authorityCertificateEndOfValidity;

	/**
	 * Empty when the CA certificate section is absent; otherwise the section's signed certificate.
	 * The equipment accessor below works the same way using the card certificate.
	 */
	@Override
	public Optional<SignedCertificate> getCertificationAuthorityCertificateContent() {
		return getCaCertificate().map(CaCertificate::getSignedCertificate);
	}

	@Override
	public Optional<SignedCertificate> getEquipmentCertificateContent() {
		return getCardCertificate().map(CardCertificate::getSignedCertificate);
	}

	@Override
	public List<Signable> getSignableElementaryFiles() {
		// Takes the field values that DefaultModelFactory reports for this class and instance,
		// drops nulls, and keeps only those implementing Signable. Unparsed sections and plain
		// values such as the boolean therefore never reach the signature checks.
		return new DefaultModelFactory().getFieldValues(CardDtcoGeneration1.class, this).filter(Objects::nonNull)

				.filter(Signable.class::isInstance).map(Signable.class::cast).collect(Collectors.toList());
	}

	@Override
	public List<ElementaryFileContent> getElementaryFiles() {
		// Uses the same selection as above, but keyed on ElementaryFileContent. A section
		// implementing both interfaces appears in both lists.
		return new DefaultModelFactory().getFieldValues(CardDtcoGeneration1.class, this).filter(Objects::nonNull)
				.filter(ElementaryFileContent.class::isInstance).map(ElementaryFileContent.class::cast)
				.collect(Collectors.toList());
	}

	@Override
	public Optional<Instant> getEquipmentCertificateEndOfValidity() {
		return Optional.ofNullable(equipmentCertificateEndOfValidity);
	}

	@Override
	public Optional<Instant> getAuthorityCertificateEndOfValidity() {
		return Optional.ofNullable(authorityCertificateEndOfValidity);
	}

	public Optional<DriverCardApplicationIdentificationGeneration1> getApplicationIdentification() {
		return Optional.ofNullable(applicationIdentification);
	}

	public Optional<CardCertificate> getCardCertificate() {
		return Optional.ofNullable(cardCertificate);
	}

	public Optional<CaCertificate> getCaCertificate() {
		return Optional.ofNullable(caCertificate);
	}

	public Optional<Identification> getIdentification() {
		return Optional.ofNullable(identification);
	}

	public Optional<CardDownload> getCardDownload() {
		return Optional.ofNullable(cardDownload);
	}

	public Optional<CardDrivingLicenseInformation> getDrivingLicenseInfo() {
		return Optional.ofNullable(drivingLicenseInfo);
	}

	public Optional<CardEventData> getCardEventData() {
		return Optional.ofNullable(cardEventData);
	}

	public Optional<CardFaultData> getCardFaultData() {
		return Optional.ofNullable(cardFaultData);
	}

	public Optional<CardDriverActivity> getActivityData() {
		return Optional.ofNullable(activityData);
	}

	public Optional<VehicleUsed> getVehicleUsed() {
		return Optional.ofNullable(vehicleUsed);
	}

	public Optional<Places> getPlaces() {
		return Optional.ofNullable(places);
	}

	public Optional<CurrentUsage> getCurrentUsage() {
		return Optional.ofNullable(currentUsage);
	}

	public Optional<ControlActivityData> getControlActivityData() {
		return Optional.ofNullable(controlActivityData);
	}

	public Optional<SpecificConditions> getSpecificConditions() {
		return Optional.ofNullable(specificConditions);
	}

}
