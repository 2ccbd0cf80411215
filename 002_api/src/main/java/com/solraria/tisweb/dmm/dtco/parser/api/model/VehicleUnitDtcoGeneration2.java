/*
 * Holds the parsed parts of a second-generation vehicle unit download and answers the same
 * DtcoDataFile queries as the first-generation model, using generation-2 part types. The signable
 * and elementary-file lookups filter the field values that DefaultModelFactory returns for this
 * class by type. The overview carries lists of certificate records, so each certificate accessor
 * takes the signed certificate of the first record. The end-of-validity instants are separate
 * fields wrapped in Optional.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import static java.util.Optional.ofNullable;
import static java.util.stream.Collectors.toList;

import java.io.Serializable;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class VehicleUnitDtcoGeneration2 implements DtcoDataFile, Serializable {
  private VuDataOverviewGeneration2 overview;
  /**
   * Initialised to an empty list, so the list scan in getSignableElementaryFiles gets a non-null
   * list to unwrap.
   */
  private List<VuDataActivitiesGeneration2> activities = new ArrayList<>();
  private VuDataEventsAndFaultsGeneration2 eventsAndFaults;
  private VuDataDetailedSpeedGeneration2 detailedSpeed;
  private VuDataTechnicalDataGeneration2 technicalData;
  private boolean certificatesValid;

  private Instant equipmentCertificateEndOfValidity;
  private Instant authorityCertificateEndOfValidity;

  /**
   * Overrides the Lombok getter to wrap a possibly null part in Optional.
   */
  public Optional<VuDataEventsAndFaultsGeneration2> getEventsAndFaults() {
    return Optional.ofNullable(eventsAndFaults);
  }

  public Optional<VuDataDetailedSpeedGeneration2> getDetailedSpeed() {
    return Optional.ofNullable(detailedSpeed);
  }

  public Optional<VuDataTechnicalDataGeneration2> getTechnicalData() {
    return Optional.ofNullable(technicalData);
  }

  @Override
  public List<Signable> getSignableElementaryFiles() {
    // Nulls are dropped first, so the two type filters below only see fields that are set.
    List<Object> fieldValues = getFieldValues();

    List<Signable> signables = fieldValues
      .stream()
      .filter(Signable.class::isInstance)
      .map(Signable.class::cast)
      .collect(toList());

    // Only one level of List nesting is opened, so each Signable in activities is added after the
    // directly held Signable fields. Lists nested deeper than that are not searched.
    List<Signable> signablesContainedInList = fieldValues
      .stream()
      .filter(List.class::isInstance)
      .map(List.class::cast)
      .flatMap(list -> ((List<?>) list).stream())
      .filter(Signable.class::isInstance)
      .map(Signable.class::cast)
      .collect(toList());

    return Stream.concat(signables.stream(), signablesContainedInList.stream()).collect(toList());
  }

  private List<Object> getFieldValues() {
    return new DefaultModelFactory()
      .getFieldValues(VehicleUnitDtcoGeneration2.class, this)
      .filter(Objects::nonNull)
      .collect(toList());
  }

  @Override
  public List<ElementaryFileContent> getElementaryFiles() {
    // No null filter is needed here, because isInstance is false for null and unset fields are
    // skipped anyway.
    return new DefaultModelFactory()
      .getFieldValues(VehicleUnitDtcoGeneration2.class, this)
      .filter(ElementaryFileContent.class::isInstance)
      .map(ElementaryFileContent.class::cast)
      .collect(toList());
  }

  /**
   * A null overview or a null record array falls back to an empty list, which gives an empty
   * result. With records A and B, only the signed certificate of A is returned.
   */
  @Override
  public Optional<SignedCertificate> getCertificationAuthorityCertificateContent() {
    // Takes the first certificate record of the overview.
    return Optional.ofNullable(getOverview())
      .map(VuDataOverviewGeneration2::getMemberStateCertificateRecordArray)
      .orElse(Collections.emptyList())
      .stream()
      .map(MemberStateCertificate::getSignedCertificate)
      .findFirst();
  }

  /**
   * The same first-record rule applies to the vehicle unit certificate records; an absent or empty
   * list yields an empty Optional.
   */
  @Override
  public Optional<SignedCertificate> getEquipmentCertificateContent() {
    // Takes the first certificate record of the overview.
    return Optional.ofNullable(getOverview())
      .map(VuDataOverviewGeneration2::getVuCertificateRecordArray)
      .orElse(Collections.emptyList())
      .stream()
      .map(VuCertificate::getSignedCertificate)
      .findFirst();
  }

  /**
   * This value is set apart from the certificate content, so it stays empty until a value is
   * stored, even when a certificate is present.
   */
  @Override
  public Optional<Instant> getEquipmentCertificateEndOfValidity() {
    return ofNullable(equipmentCertificateEndOfValidity);
  }

  @Override
  public Optional<Instant> getAuthorityCertificateEndOfValidity() {
    return ofNullable(authorityCertificateEndOfValidity);
  }
}
