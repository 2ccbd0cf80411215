package com.solraria.tisweb.dmm.dtco.parser.api.facade.vehicle;

import com.solraria.tisweb.dmm.dtco.parser.api.facade.Vdo;
import com.solraria.tisweb.dmm.dtco.parser.api.model.ActivityChangeInfo;
import com.solraria.tisweb.dmm.dtco.parser.api.model.NationCode;
import com.solraria.tisweb.dmm.dtco.parser.api.model.NationNumeric;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VdoDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VdoDtcoVersion3;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuActivityDailyData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuDataActivities;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuDataOverview;

import java.time.Instant;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.Value;

/**
 * Implementation of VDO facade for the 3rd generation of VDO devices.
 *
 */
@Value
public final class VdoGeneration3 implements Vdo {
  /**
   * Never null once constructed; every getter reads from this field without a null check of its
   * own.
   */
  VdoDtcoVersion3 vdoData;

  public VdoGeneration3(VdoDtcoVersion3 vdoData) {
    // Rejecting null here is what lets the getters below start from Optional.of(vdoData) rather
    // than ofNullable.
    Objects.requireNonNull(vdoData);

    this.vdoData = vdoData;
  }

  /**
   * Returns VRN - the vehicle registration number
   *
   * @return VRN number
   */
  @Override
  public Optional<String> getVrn() {
    final String vrn = vdoData.getOverview()
        .getVehicleRegistrationIdentification()
        .getVehicleRegistrationNumber()
        .getVehicleRegNumber()
        .getValue();

    // Optional.of throws on null, so a missing registration number fails with a
    // NullPointerException here rather than giving an empty result.
    return Optional.of(vrn);
  }

  /**
   * Returns VIN - the vehicle identification number
   *
   * @return VIN number
   */
  @Override
  public String getVin() {
    // Unlike the VRN, the VIN is trimmed, so surrounding padding is removed only from this value.
    return vdoData.getOverview()
        .getVehicleIdentificationNumber()
        .trim();
  }

  /**
   * The nation in which the vehicle is registered
   *
   * @return country in which the vehicle is registered
   */
  @Override
  public Optional<NationCode> getRegistrationCountry() {
    final NationNumeric registrationNation = vdoData.getOverview()
                                                .getVehicleRegistrationIdentification()
                                                .getVehicleRegistrationNation();

    return Optional.of(NationCode.getByNationNumeric(registrationNation));
  }

  @Override
  public VdoDtcoData getRaw() {
    // Only the first slot of the raw container is filled; the two other generation slots stay
    // null.
    return new VdoDtcoData(vdoData, null, null);
  }

  /**
   * Returns the downloading date field from Vehicle Unit Overview block.
   *
   * @return download date
   */
  @Override
  public Optional<Instant> getDownloadDate() {
    // Empty when the overview carries no current date time; the overview itself is assumed
    // present.
    return Optional.of(vdoData).map(VdoDtcoVersion3::getOverview)
               .flatMap(VuDataOverview::getCurrentDateTime);
  }

  /**
   * Returns last timestamp of activity. It may contain the date change activity, which may happen at a later time than vehicle unit download.
   *
   * @return the last activity timestamp or empty if there is no such value due to lack of data
   */
  @Override
  public Optional<Instant> getLastActivityTime() {
    // A missing activities collection becomes an empty stream, so the result is empty rather than
    // an exception. Change entries without a time are skipped, and the latest of all days is
    // taken.
    return Optional.of(vdoData).map(VdoDtcoVersion3::getActivities)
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
