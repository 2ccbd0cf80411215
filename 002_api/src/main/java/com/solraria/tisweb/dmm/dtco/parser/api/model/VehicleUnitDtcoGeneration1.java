/*
 * Holds the parsed parts of a first-generation vehicle unit download, one field per part, and
 * answers the DtcoDataFile queries from them. The signable and elementary-file lookups both start
 * from the non-null field values that DefaultModelFactory returns for this class, then keep only
 * those of the wanted type. Certificate content is read through the overview. The end-of-validity
 * instants are stored in separate fields and returned as Optional.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import static java.util.Optional.ofNullable;
import static java.util.stream.Collectors.toList;

import java.io.Serializable;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class VehicleUnitDtcoGeneration1 implements DtcoDataFile, Serializable {
  private VuDataOverview overview;
  /**
   * Starts as an empty list rather than null, so the list scan in getSignableElementaryFiles
   * always has a list to unwrap.
   */
  private List<VuDataActivities> activities = new ArrayList<>();
  private VuDataEventsAndFaults eventsAndFaults;
  private VuDataDetailedSpeed detailedSpeed;
  private VuDataTechnicalData technicalData;
  /**
   * Lombok generates isCertificatesValid and its setter for this field; the value stays false
   * until it is set.
   */
  private boolean certificatesValid;

  private Instant equipmentCertificateEndOfValidity;
  private Instant authorityCertificateEndOfValidity;

  /**
   * Replaces the Lombok getter, so callers get an empty Optional instead of null when the field is
   * unset.
   */
  public Optional<VuDataEventsAndFaults> getEventsAndFaults() {
    return Optional.ofNullable(eventsAndFaults);
  }

  public Optional<VuDataDetailedSpeed> getDetailedSpeed() {
    return Optional.ofNullable(detailedSpeed);
  }

  public Optional<VuDataTechnicalData> getTechnicalData() {
    return Optional.ofNullable(technicalData);
  }

  @Override
  public List<Signable> getSignableElementaryFiles() {
    List<Object> fieldValues = getFieldValues();

    List<Signable> signables = fieldValues
      .stream()
      .filter(Signable.class::isInstance)
      .map(Signable.class::cast)
      .collect(toList());

    // Opens one level of List fields, such as activities. With two directly held Signable fields
    // and three Signable activities, the result has five entries, with the two direct ones first.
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
      .getFieldValues(VehicleUnitDtcoGeneration1.class, this)
      .filter(Objects::nonNull)
      .collect(toList());
  }

  @Override
  public List<ElementaryFileContent> getElementaryFiles() {
    return getFieldValues()
      .stream()
      .filter(ElementaryFileContent.class::isInstance)
      .map(ElementaryFileContent.class::cast)
      .collect(toList());
  }

  @Override
  public Optional<SignedCertificate> getCertificationAuthorityCertificateContent() {
    // Each map step yields empty when its value is null, so a missing overview or member state
    // certificate gives an empty Optional instead of an exception.
    return Optional.ofNullable(getOverview())
      .map(VuDataOverview::getMemberStateCertificate)
      .map(MemberStateCertificate::getSignedCertificate);
  }

  @Override
  public Optional<SignedCertificate> getEquipmentCertificateContent() {
    return Optional.ofNullable(getOverview())
      .map(VuDataOverview::getVuCertificate)
      .map(VuCertificate::getSignedCertificate);
  }

  @Override
  public Optional<Instant> getEquipmentCertificateEndOfValidity() {
    return ofNullable(equipmentCertificateEndOfValidity);
  }

  @Override
  public Optional<Instant> getAuthorityCertificateEndOfValidity() {
    return ofNullable(authorityCertificateEndOfValidity);
  }
}
