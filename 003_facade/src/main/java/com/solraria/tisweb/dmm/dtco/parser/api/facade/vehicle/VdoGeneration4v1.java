package com.solraria.tisweb.dmm.dtco.parser.api.facade.vehicle;

import com.solraria.tisweb.dmm.dtco.parser.api.facade.Vdo;
import com.solraria.tisweb.dmm.dtco.parser.api.model.ActivityChangeInfo;
import com.solraria.tisweb.dmm.dtco.parser.api.model.EncodedString;
import com.solraria.tisweb.dmm.dtco.parser.api.model.NationCode;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VdoDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VdoDtcoVersion4v1;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleRegistrationIdentification;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleRegistrationNumber;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuCalibrationRecord2v2;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuDataActivitiesGeneration2v2;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuDataOverviewGeneration2v2;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuDataTechnicalDataGeneration2v2;
import com.google.common.collect.Iterables;

import java.time.Instant;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.Value;

/**
 * Implementation of VDO facade for the 4th generation (version 4.1) of VDO devices.
 *
 */
@Value
public final class VdoGeneration4v1 implements Vdo {
  /**
   * Never null once constructed, enforced by the constructor.
   */
  VdoDtcoVersion4v1 vdoData;

  public VdoGeneration4v1(VdoDtcoVersion4v1 vdoData) {
    Objects.requireNonNull(vdoData);
    // Assigned only after requireNonNull has accepted the argument.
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
    // Calibration records are preferred; with technical data always empty, the overview fallback
    // is what runs.
    final Optional<String> vrnFromCalibrationRecords = getVRNFromCalibrationRecords();
    if (vrnFromCalibrationRecords.isPresent()) {
      return vrnFromCalibrationRecords;
    }

    return getVRNFromOverviewBlock();
  }

  /**
   * Returns the last vehicle registration number from 2nd generation overview data.
   */
  private Optional<String> getVRNFromOverviewBlock() {
    // Reads from the identification records, not plain number records as in generation 4. An empty
    // array throws NoSuchElementException from getLast. The result is not trimmed.
    return Optional.ofNullable(vdoData.getOverview())
               .map(VuDataOverviewGeneration2v2::getVehicleRegistrationIdentificationRecordArray)
               .map(Iterables::getLast)
               .map(VehicleRegistrationIdentification::getVehicleRegistrationNumber)
               .map(VehicleRegistrationNumber::getVehicleRegNumber)
               .map(EncodedString::getValue);
  }

  /**
   * Returns the trimmed VRN value from the newest of the calibrations stored in
   * {@link VuDataTechnicalDataGeneration2v2#getVuCalibrationRecords()}.
   *
   * @return VRN
   */
  @SuppressWarnings("java:S1192")
  private Optional<String> getVRNFromCalibrationRecords() {
    // Trimmed, unlike the overview path.
    return getNewestCalibrationRecord()
               .map(VuCalibrationRecord2v2::getVehicleRegistrationIdentification)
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
    // The first VIN record wins. An empty array raises IllegalArgumentException whose message
    // names generation 2v2.
    return vdoData.getOverview()
               .getVehicleIdentificationNumberRecordArray()
               .stream()
               .findFirst()
               .map(String::trim)
               .orElseThrow(() -> new IllegalArgumentException("Could not extract generation 2v2 vehicle VIN"));
  }

  /**
   * Returns last registration nation from 2nd generation overview data.
   */
  @Override
  public Optional<NationCode> getRegistrationCountry() {
    // Unlike generation 4, the nation comes from the last overview identification record, so it
    // can be present even without technical data. An empty array throws from getLast.
    return Optional.ofNullable(vdoData.getOverview())
           .map(VuDataOverviewGeneration2v2::getVehicleRegistrationIdentificationRecordArray)
           .map(Iterables::getLast)
           .map(VehicleRegistrationIdentification::getVehicleRegistrationNation)
           .map(NationCode::getByNationNumeric);
  }

  @Override
  public VdoDtcoData getRaw() {
    // Fills only the third slot of the raw container.
    return new VdoDtcoData(null, null, vdoData);
  }

  /**
   * Returns the calibration record with the newest old time value.
   */
  @SuppressWarnings("java:S1192")
  private Optional<VuCalibrationRecord2v2> getNewestCalibrationRecord() {
    // Always an empty list here, so this method always returns empty.
    List<VuCalibrationRecord2v2> records = getCalibrationRecords2v2();
    if (records.isEmpty())
      return Optional.empty();

    // Records without an old time value are dropped. If none has one, the result is empty even
    // when the list is not. The get() inside the comparator is safe only because of that filter.
    return records.stream()
        .filter(e -> e.getOldTimeValue().isPresent())
        .max(Comparator.comparing(e -> e.getOldTimeValue().get()));
  }
  
  /**
   * Falls back to an empty list, so callers never see null.
   */
  private List<VuCalibrationRecord2v2> getCalibrationRecords2v2() {
    return getTechnicalData().map(VuDataTechnicalDataGeneration2v2::getVuCalibrationRecords)
        .orElse(Collections.emptyList());
  }

  /**
   * Technical data is not available for this generation, so empty is returned.
   */
  private Optional<VuDataTechnicalDataGeneration2v2> getTechnicalData() {
    // Same as generation 4: no technical data is exposed, so calibration-based lookups never yield
    // values.
    return Optional.empty();
  }

  /**
   * Returns the newest entry of the current date time records from Vehicle Unit Overview block.
   *
   * @return download date
   */
  @Override
  public Optional<Instant> getDownloadDate() {
    // The latest record is chosen by instant, independent of array order.
    return Optional.of(vdoData)
                 .map(VdoDtcoVersion4v1::getOverview)
                 .map(VuDataOverviewGeneration2v2::getCurrentDateTimeRecordArray)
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
    // Missing activities give an empty stream; change entries without a time are ignored.
    return Optional.of(vdoData).map(VdoDtcoVersion4v1::getActivities)
           .map(Collection::stream).orElse(Stream.empty())
               .map(VuDataActivitiesGeneration2v2::getVuActivityChangeInfos)
                  .flatMap(Collection::stream)
               .map(ActivityChangeInfo::getActivityChange)
                 .filter(Optional::isPresent)
                 .map(Optional::get)
                 .max(Instant::compareTo);
  }
}
