package com.solraria.tisweb.dmm.dtco.parser.api.facade.vehicle;

import com.solraria.tisweb.dmm.dtco.parser.api.blocks.VehicleUnitBlock;
import com.solraria.tisweb.dmm.dtco.parser.api.facade.DtcoUtils;
import com.solraria.tisweb.dmm.dtco.parser.api.facade.VehicleUnit;
import com.solraria.tisweb.dmm.dtco.parser.api.model.ActivityChangeInfo;
import com.solraria.tisweb.dmm.dtco.parser.api.model.Generation;
import com.solraria.tisweb.dmm.dtco.parser.api.model.NationCode;
import com.solraria.tisweb.dmm.dtco.parser.api.model.NationNumeric;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleUnitDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleUnitDtcoGeneration1;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuActivityDailyData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuCalibrationData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuCalibrationRecord;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuCalibrationRecord2v2;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuDataActivities;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuDataOverview;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuDataTechnicalData;

import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Value;

/**
 * Gen1 vehicle unit facade. Delivers the data of {@link #vehicleData}
 *
 */
@Value
public final class VehicleUnitGeneration1 implements VehicleUnit {
  /**
   * Never null once constructed, enforced by the constructor.
   */
  VehicleUnitDtcoGeneration1 vehicleData;

  public VehicleUnitGeneration1(VehicleUnitDtcoGeneration1 vehicleData) {
    Objects.requireNonNull(vehicleData);
    // Assigned after the null check, so getters can dereference it directly.
    this.vehicleData = vehicleData;
  }

  /**
   * The last vehicle registration number 
   *
   * @return last vehicle registration number 
   */
  @Override
  public Optional<String> getVrn() {
    // The overview and its nested registration objects are dereferenced without checks. A null
    // anywhere throws rather than giving empty.
    final String vrn = vehicleData.getOverview()
                          .getVehicleRegistrationIdentification()
                          .getVehicleRegistrationNumber()
                          .getVehicleRegNumber()
                          .getValue();

    // Optional.of rejects a null value, so empty is never returned here.
    return Optional.of(vrn);
  }

  /**
   * The last vehicle identification number 
   *
   * @return last vehicle identification number
   */
  @Override
  public String getVin() {
    // Trimmed; the VRN above is not.
    return vehicleData.getOverview()
           .getVehicleIdentificationNumber()
           .trim();
  }

  /**
   * The last nation in which the vehicle is registered
   *
   * @return last country in which the vehicle is registered
   */
  @Override
  public Optional<NationCode> getRegistrationCountry() {
    final NationNumeric registrationNation = vehicleData.getOverview()
                                                .getVehicleRegistrationIdentification()
                                                .getVehicleRegistrationNation();

    // Always present unless getByNationNumeric returns null, in which case Optional.of throws.
    return Optional.of(NationCode.getByNationNumeric(registrationNation));
  }

  /**
   * Returns the last tyre size according to the newest calibration record
   *
   * @return last tyre size. If the value is a dummy or doesn't exist empty is returned.
   */
  @Override
  public Optional<String> getTyreSize() {
    // Dummy tyre sizes are filtered before trimming, so the dummy check sees the untrimmed value.
    return getNewestCalibrationRecord()
               .map(VuCalibrationRecord::getTyreSize)
               .filter(DtcoUtils::isNotADummyValue)
               .map(String::trim);
  }

  @Override
  public List<VuCalibrationRecord> getCalibrationRecords() {
    // Missing technical data or calibration data gives an empty list, never null.
    return getTechnicalData().map(VuDataTechnicalData::getVuCalibrationData)
               .map(VuCalibrationData::getVuCalibrationRecords)
               .orElse(Collections.emptyList());
  }

  @Override
  public List<VuCalibrationRecord2v2> getCalibrationRecords2v2() {
    // Returns null, not an empty list, so callers must null-check before iterating.
    return null;
  }
  
  /** Checks which blocks are available (not missing) and returns them in a list */
  @Override
  public List<VehicleUnitBlock> getAvailableBlocks() {
    // The raw container is built once and shared by every block check.
    final VehicleUnitDtcoData raw = getRaw();

    // Block order follows the enum declaration order.
    return Arrays.stream(VehicleUnitBlock.values())
        .filter(block -> !block.isMissing(raw))
        .collect(Collectors.toList());
  }

  /**
   * Returns the calibration record with the newest old time value from {@link #getCalibrationRecords()}.
   */
  @SuppressWarnings("java:S1192")
  private Optional<VuCalibrationRecord> getNewestCalibrationRecord() {
    // The isEmpty check only returns early; the filter below would yield empty anyway.
    List<VuCalibrationRecord> records = getCalibrationRecords();
    if (records.isEmpty())
      return Optional.empty();
    
    // Newest is by old time value, not list position. Records lacking it are excluded, which also
    // keeps the get() in the comparator from throwing.
    return records.stream()
        .filter(e -> e.getOldTimeValue().isPresent())
        .max(Comparator.comparing(e -> e.getOldTimeValue().get()));
  }

  private Optional<VuDataTechnicalData> getTechnicalData() {
    return vehicleData.getTechnicalData();
  }

  /**
   * Returns underlying DTCO parsed data object.
   * 
   * @return VehicleUnitDtcoData object containing raw parser data
   */
  @Override
  public VehicleUnitDtcoData getRaw() {
    // Fills only the first slot of the raw container.
    return new VehicleUnitDtcoData(vehicleData, null, null);
  }

  /**
   * Gen1 parser always has Gen1 data
   * @return data generation
   */
  @Override
  public Generation getGeneration() {
    return Generation.GEN_1;
  }

  /**
   * Returns the downloading date field from Vehicle Unit Overview block.
   *
   * @return download date
   */
  @Override
  public Optional<Instant> getDownloadDate() {
    // Empty when the overview has no current date time; the overview itself is not null-checked.
    return Optional.of(vehicleData)
               .map(VehicleUnitDtcoGeneration1::getOverview)
               .flatMap(VuDataOverview::getCurrentDateTime);
  }

  /**
   * Returns last timestamp of activity. It may contain the date change activity, which may happen at a later time than vehicle unit download.
   *
   * @return the last activity timestamp or empty if there is no such value due to lack of data
   */
  @Override
  public Optional<Instant> getLastActivityTime() {
    // Activities are nested per day; all days are flattened before the latest time is taken.
    // Missing activities give an empty result.
    return Optional.of(vehicleData).map(VehicleUnitDtcoGeneration1::getActivities)
           .map(Collection::stream).orElse(Stream.empty())
               .map(VuDataActivities::getVuActivityDailyData)
               .map(VuActivityDailyData::getActivityChangeInfos)
                  .flatMap(Collection::stream)
               .map(ActivityChangeInfo::getActivityChange)
               .filter(Optional::isPresent)
               .map(Optional::get)
               .max(Instant::compareTo);
  }
}
