package com.solraria.tisweb.dmm.dtco.parser.api.facade.vehicle;

import com.solraria.tisweb.dmm.dtco.parser.api.facade.Vdo;
import com.solraria.tisweb.dmm.dtco.parser.api.model.ActivityChangeInfo;
import com.solraria.tisweb.dmm.dtco.parser.api.model.EncodedString;
import com.solraria.tisweb.dmm.dtco.parser.api.model.NationCode;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VdoDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VdoDtcoVersion4;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleRegistrationIdentification;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleRegistrationNumber;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuCalibrationRecord;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuDataActivitiesGeneration2;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuDataOverviewGeneration2;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuDataTechnicalDataGeneration2;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.Value;

/**
 * Implementation of VDO facade for the 4th generation of VDO devices.
 *
 */
@Value
public final class VdoGeneration4 implements Vdo {
  /**
   * Never null once constructed, enforced by the constructor.
   */
  VdoDtcoVersion4 vdoData;

  public VdoGeneration4(VdoDtcoVersion4 vdoData) {
    Objects.requireNonNull(vdoData);
    // Assigned only after the null check, so a rejected argument never leaves a half-built
    // instance.
    this.vdoData = vdoData;
  }

  /**
   * Returns VRN - the vehicle registration number, preferably taken from the newest calibration record.
   * If there is no VRN available from calibrations, the last entry in the overview data is used.
   *
   * @return VRN
   */
  @Override
  @java.lang.SuppressWarnings("squid:S3655")
  public Optional<String> getVrn() {
    // Calibration data takes priority; the overview is consulted only when no calibration VRN is
    // found.
    final Optional<String> vrnFromCalibrationRecords = getVRNFromCalibrationRecords();
    if (vrnFromCalibrationRecords.isPresent()) {
      return vrnFromCalibrationRecords;
    }

    // Because technical data is always empty for this generation, this fallback is the path
    // actually taken.
    return getVRNFromOverviewBlock();
  }

  /**
   * Returns the last vehicle registration number from 2nd generation overview data.
   */
  private Optional<String> getVRNFromOverviewBlock() {
    // ofNullable tolerates a missing overview. An empty record array is not guarded, so
    // Iterables.getLast throws NoSuchElementException on it. The value here is not trimmed, unlike
    // the calibration path.
    return Optional.ofNullable(vdoData.getOverview())
               .map(VuDataOverviewGeneration2::getVehicleRegistrationNumberRecordArray)
               .map(Iterables::getLast)
               .map(VehicleRegistrationNumber::getVehicleRegNumber)
               .map(EncodedString::getValue);
  }

  /**
   * Returns the trimmed VRN value from the newest of the calibrations stored in
   * {@link VuDataTechnicalDataGeneration2#getVuCalibrationRecords()}.
   *
   * @return VRN
   */
  @SuppressWarnings("java:S1192")
  private Optional<String> getVRNFromCalibrationRecords() {
    // The VRN is trimmed here, so the result can differ in padding from the overview fallback.
    return getNewestCalibrationRecord().map(VuCalibrationRecord::getVehicleRegistrationIdentification)
               .map(VehicleRegistrationIdentification::getVehicleRegistrationNumber)
               .map(VehicleRegistrationNumber::getVehicleRegNumber)
               .map(EncodedString::getValue)
               .map(String::trim);
  }

  /**
   * Returns first VIN from 4th generation overview data.
   */
  @Override
  public String getVin() {
    // Only the first VIN record is used. An empty record array raises IllegalArgumentException
    // instead of returning empty.
    return vdoData.getOverview()
               .getVehicleIdentificationNumberRecordArray()
               .stream()
               .findFirst()
               .map(String::trim)
               .orElseThrow(() -> new IllegalArgumentException("Could not extract generation 2 vehicle VIN"));
  }

  /**
   * Returns last registration nation from 2nd generation calibration data.
   */
  @Override
  public Optional<NationCode> getRegistrationCountry() {
    // Always empty here, since getTechnicalData returns empty; there is no fallback to the
    // overview, unlike getVrn.
    return getNewestCalibrationRecord()
               .map(VuCalibrationRecord::getVehicleRegistrationIdentification)
               .map(VehicleRegistrationIdentification::getVehicleRegistrationNation)
               .map(NationCode::getByNationNumeric);
  }

  @Override
  public VdoDtcoData getRaw() {
    // Fills only the second slot of the raw container.
    return new VdoDtcoData(null, vdoData, null);
  }

  /**
   * Accesses the newest calibration record from the list in {@link #getTechnicalData()}.
   */
  @SuppressWarnings("java:S1192")
  private Optional<VuCalibrationRecord> getNewestCalibrationRecord() {
    // "Newest" means last in list order; an empty list is filtered out first so getLast is never
    // called on it.
    return this.getTechnicalData()
               .map(VuDataTechnicalDataGeneration2::getVuCalibrationRecords)
               .filter(Predicates.not(List::isEmpty))
               .map(Iterables::getLast);
  }

  /**
   * Technical data is not available for this generation, so empty is returned.
   */
  private Optional<VuDataTechnicalDataGeneration2> getTechnicalData() {
    // Callers depending on calibration data must cope with this always being empty.
    return Optional.empty();
  }

  /**
   * Returns the newest entry of the current date time records from Vehicle Unit Overview block.
   *
   * @return download date
   */
  @Override
  public Optional<Instant> getDownloadDate() {
    // Takes the latest instant among all records rather than the last in order; no records give an
    // empty result.
    return Optional.of(vdoData)
                 .map(VdoDtcoVersion4::getOverview)
                 .map(VuDataOverviewGeneration2::getCurrentDateTimeRecordArray)
                 .map(Collection::stream)
                 .orElseGet(Stream::empty)
                 .max(Instant::compareTo);
  }

  /**
   * Returns last timestamp of activity. It may contain the date change activity, which may happen at a later time than vehicle unit download.
   *
   * @return the last activity timestamp or empty if there is no such value due to lack of data
   */
  @Override
  public Optional<Instant> getLastActivityTime() {
    // In this generation the change infos hang directly off each activities entry, not off daily
    // data. Entries without a time are skipped.
    return Optional.of(vdoData).map(VdoDtcoVersion4::getActivities)
           .map(Collection::stream).orElse(Stream.empty())
               .map(VuDataActivitiesGeneration2::getVuActivityChangeInfos)
                  .flatMap(Collection::stream)
               .map(ActivityChangeInfo::getActivityChange)
                 .filter(Optional::isPresent)
                 .map(Optional::get)
                 .max(Instant::compareTo);
  }
}
