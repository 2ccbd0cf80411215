/*
 * Holds the parts of one version-4 data file: an overview, activity records, certificate validity
 * results and several speed, status and trace blocks. The DtcoDataFile methods select its signable
 * and elementary-file parts from its own field values, and read certificates from the overview's
 * record arrays. Lombok supplies the remaining accessors.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok skips generating the getters written by hand below, so those return Optional while their
 * generated setters still take plain values.
 */
@Data
@NoArgsConstructor
public class VdoDtcoVersion4
    implements DtcoDataFile, Serializable {

  private VuDataOverviewGeneration2 overview;

  private List<VuDataActivitiesGeneration2> activities;

  /**
   * Stays false after the no-arg constructor until set.
   */
  private boolean certificatesValid;
  private Instant equipmentCertificateEndOfValidity;
  private Instant authorityCertificateEndOfValidity;

  private VdoVehicleSpeedProfilesData vehicleSpeedProfilesData;
  private VdoHighResolutionSpeedData highResolutionSpeedData;
  private VdoEngineSpeedProfilesData engineSpeedProfilesData;
  private VdoStatusInputsStatesData statusInputsStatesData;
  private VdoStatusInputsStatesAndOdometerData statusInputsStatesAndOdometerData;
  private VdoVehicleDetailedSpeedData vehicleDetailedSpeedData;
  private VuDataDetailedSpeed detailedSpeed;
  private VuDataAtVehicleStop dataAtVehicleStop;
  private VuTraceBufferEntries traceBufferEntries;
  private AdditionalDataToIMS additionalDataToIMS;

  @Override
  public List<Signable> getSignableElementaryFiles() {
    // The instanceof filter drops null fields and fields of other types, so only populated blocks
    // of the matching kind are returned.
    return new DefaultModelFactory()
        .getFieldValues(VdoDtcoVersion4.class, this)
        .filter(f -> f instanceof Signable)
        .map(f -> (Signable) f)
        .collect(Collectors.toList());
  }

  @Override
  public List<ElementaryFileContent> getElementaryFiles() {
    return new DefaultModelFactory()
        .getFieldValues(VdoDtcoVersion4.class, this)
        .filter(f -> f instanceof ElementaryFileContent)
        .map(f -> (ElementaryFileContent) f)
        .collect(Collectors.toList());
  }

  @Override
  public Optional<SignedCertificate> getCertificationAuthorityCertificateContent() {
    // A null overview or empty record array gives Optional.empty instead of an exception; only the
    // first member-state record's certificate is used.
    return Optional.ofNullable(getOverview())
        .map(VuDataOverviewGeneration2::getMemberStateCertificateRecordArray)
        .orElse(Collections.emptyList())
        .stream()
        .map(MemberStateCertificate::getSignedCertificate)
        .findFirst();
  }

  @Override
  public Optional<SignedCertificate> getEquipmentCertificateContent() {
    // Uses the same empty-fallback and first-record rule with the VU certificate records.
    return Optional.ofNullable(getOverview())
        .map(VuDataOverviewGeneration2::getVuCertificateRecordArray)
        .orElse(Collections.emptyList())
        .stream()
        .map(VuCertificate::getSignedCertificate)
        .findFirst();
  }

  @Override
  public Optional<Instant> getEquipmentCertificateEndOfValidity() {
    return Optional.ofNullable(equipmentCertificateEndOfValidity);
  }

  @Override
  public Optional<Instant> getAuthorityCertificateEndOfValidity() {
    return Optional.ofNullable(authorityCertificateEndOfValidity);
  }

  /**
   * Replaces the Lombok getter so callers handle a file that has no detailed speed block.
   */
  public Optional<VuDataDetailedSpeed> getDetailedSpeed() {
    return Optional.ofNullable(detailedSpeed);
  }
}
