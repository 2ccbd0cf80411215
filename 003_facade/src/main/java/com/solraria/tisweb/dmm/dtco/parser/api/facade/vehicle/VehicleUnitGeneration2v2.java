/*
 * Adapts parsed generation 2v2 vehicle unit data to the VehicleUnit interface, computing every
 * value on demand from the single final field set in the constructor. Registration nation, tyre
 * size and the preferred VRN are read from the 2v2 calibration record with the latest old time
 * value, which getNewestCalibrationRecord selects from the technical data block. When that VRN is
 * absent or only question marks, the VRN comes instead from the overview's registration
 * identification records. Download and last activity times are maxima over overview and activity
 * records, and getRaw wraps the data for VehicleUnitBlock presence checks.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.facade.vehicle;

import com.solraria.tisweb.dmm.dtco.parser.api.blocks.VehicleUnitBlock;
import com.solraria.tisweb.dmm.dtco.parser.api.facade.DtcoUtils;
import com.solraria.tisweb.dmm.dtco.parser.api.facade.VehicleUnit;
import com.solraria.tisweb.dmm.dtco.parser.api.model.ActivityChangeInfo;
import com.solraria.tisweb.dmm.dtco.parser.api.model.EncodedString;
import com.solraria.tisweb.dmm.dtco.parser.api.model.Generation;
import com.solraria.tisweb.dmm.dtco.parser.api.model.NationCode;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleRegistrationIdentification;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleRegistrationNumber;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleUnitDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleUnitDtcoGeneration2v2;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuCalibrationRecord;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuCalibrationRecord2v2;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuDataActivitiesGeneration2v2;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuDataOverviewGeneration2v2;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuDataTechnicalDataGeneration2v2;
import com.google.common.collect.Iterables;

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
 * Provides convenience methods for extracting relevant information from parsed vehicle unit block data.
 */
@Value
public class VehicleUnitGeneration2v2 implements VehicleUnit
{
    /**
     * Contained vehicle data.
     */
    VehicleUnitDtcoGeneration2v2 vehicleData;

    /**
     * Constructor
     * 
     * @param vehicleData
     *            Contained vehicle data.
     */
    public VehicleUnitGeneration2v2(final VehicleUnitDtcoGeneration2v2 vehicleData)
    {
        super();

        // A null argument fails here with a NullPointerException, so the getters can call
        // vehicleData without guarding it, and Optional.of in the date methods cannot throw.
        Objects.requireNonNull(vehicleData);

        this.vehicleData = vehicleData;
    }

    /**
     * Example: a calibration record whose trimmed VRN is "AB 123" wins; a question-mark VRN or the
     * absence of any dated 2v2 calibration record sends the lookup to the overview block instead.
     */
    @Override
    public Optional<String> getVrn()
    {
        // A VRN of question marks in the calibration record is a placeholder; fall back to the overview block
        var vrnFromCalibrationRecords = getVRNFromCalibrationRecords();
        // Because the calibration value is trimmed first, surrounding spaces do not prevent the
        // placeholder match.
        if (vrnFromCalibrationRecords.isPresent() && !vrnFromCalibrationRecords.get().equals("?????????????"))
        {
            return vrnFromCalibrationRecords;
        }

        return getVrnFromOverviewBlock();
    }

    /**
     * A null overview gives empty; otherwise the last registration identification record is
     * followed down to its number text, which this path leaves untrimmed.
     */
    private Optional<String> getVrnFromOverviewBlock()
    {
        return Optional.ofNullable(vehicleData.getOverview())
                       .map(VuDataOverviewGeneration2v2::getVehicleRegistrationIdentificationRecordArray)
                       .map(Iterables::getLast)
                       .map(VehicleRegistrationIdentification::getVehicleRegistrationNumber)
                       .map(VehicleRegistrationNumber::getVehicleRegNumber)
                       .map(EncodedString::getValue);
    }

    /**
     * Walks from the newest 2v2 calibration record to the registration number text; any null along
     * the chain yields an empty Optional.
     */
    private Optional<String> getVRNFromCalibrationRecords()
    {
        return getNewestCalibrationRecord().map(VuCalibrationRecord2v2::getVehicleRegistrationIdentification)
                                           .map(VehicleRegistrationIdentification::getVehicleRegistrationNumber)
                                           .map(VehicleRegistrationNumber::getVehicleRegNumber)
                                           .map(EncodedString::getValue)
                                           .map(String::trim);
    }

    /**
     * Requires an overview block and takes the first VIN entry, trimmed; an empty VIN array makes
     * it throw IllegalArgumentException rather than return an empty value.
     */
    @Override
    public String getVin()
    {
        return vehicleData.getOverview()
                          .getVehicleIdentificationNumberRecordArray()
                          .stream()
                          .findFirst()
                          .map(String::trim)
                          .orElseThrow(() -> new IllegalArgumentException("Could not extract generation 2 vehicle VIN"));
    }

    /**
     * Converts the newest record's numeric nation with NationCode.getByNationNumeric; when that
     * lookup returns null, map turns it into an empty Optional.
     */
    @Override
    public Optional<NationCode> getRegistrationCountry()
    {
        return getNewestCalibrationRecord().map(VuCalibrationRecord2v2::getVehicleRegistrationIdentification)
                                           .map(VehicleRegistrationIdentification::getVehicleRegistrationNation)
                                           .map(NationCode::getByNationNumeric);
    }

    /**
     * The dummy value test is applied before trimming, so it judges the tyre size exactly as
     * stored in the record.
     */
    @Override
    public Optional<String> getTyreSize()
    {
        return getNewestCalibrationRecord().map(VuCalibrationRecord2v2::getTyreSize)
                                           .filter(DtcoUtils::isNotADummyValue)
                                           .map(String::trim);
    }

    @Override
    public List<VuCalibrationRecord> getCalibrationRecords()
    {
        return null;
    }

    /**
     * Without a technical data block this returns an empty list, never null, so
     * getNewestCalibrationRecord can call isEmpty on it safely.
     */
    @Override
    public List<VuCalibrationRecord2v2> getCalibrationRecords2v2()
    {
        return getTechnicalData().map(VuDataTechnicalDataGeneration2v2::getVuCalibrationRecords)
                                 .orElse(Collections.emptyList());
    }

    /**
     * Keeps each VehicleUnitBlock constant that a newly built raw view does not report as missing,
     * preserving the enum order.
     */
    @Override
    public List<VehicleUnitBlock> getAvailableBlocks()
    {
        var raw = getRaw();
        return Arrays.stream(VehicleUnitBlock.values())
                     .filter(block -> !block.isMissing(raw))
                     .collect(Collectors.toList());
    }

    /**
     * Builds a new wrapper on each call, with the 2v2 data as the third constructor argument and
     * null for the first two.
     */
    @Override
    public VehicleUnitDtcoData getRaw()
    {
        return new VehicleUnitDtcoData(null, null, vehicleData);
    }

    /**
     * Reports GEN_2, the same value the generation 2 facade returns; the two are told apart by
     * where getRaw places their data.
     */
    @Override
    public Generation getGeneration()
    {
        return Generation.GEN_2;
    }

    /**
     * Undated records are ignored and the one with the latest old time value is returned. Example:
     * old times t1 before t2 select the t2 record; with no dated record the result is empty.
     */
    private Optional<VuCalibrationRecord2v2> getNewestCalibrationRecord()
    {
        var records = getCalibrationRecords2v2();
        if (records.isEmpty())
        {
            return Optional.empty();
        }

        return records.stream()
                      .filter(e -> e.getOldTimeValue()
                                    .isPresent())
                      .max(Comparator.comparing(e -> e.getOldTimeValue()
                                                      .get()));
    }

    private Optional<VuDataTechnicalDataGeneration2v2> getTechnicalData()
    {
        return vehicleData.getTechnicalData();
    }

    /**
     * Picks the latest of the overview's current date time records; a missing overview or array
     * leads to an empty stream and an empty result.
     */
    @Override
    public Optional<Instant> getDownloadDate()
    {
        return Optional.of(vehicleData)
                       .map(VehicleUnitDtcoGeneration2v2::getOverview)
                       .map(VuDataOverviewGeneration2v2::getCurrentDateTimeRecordArray)
                       .map(Collection::stream)
                       .orElseGet(Stream::empty)
                       .max(Instant::compareTo);
    }

    /**
     * Gathers activity change times from all activities blocks, skipping entries without one, and
     * returns the latest; a null activities collection gives empty.
     */
    @Override
    public Optional<Instant> getLastActivityTime()
    {
        return Optional.of(vehicleData)
                       .map(VehicleUnitDtcoGeneration2v2::getActivities)
                       .map(Collection::stream)
                       .orElse(Stream.empty())
                       .map(VuDataActivitiesGeneration2v2::getVuActivityChangeInfos)
                       .flatMap(Collection::stream)
                       .map(ActivityChangeInfo::getActivityChange)
                       .filter(Optional::isPresent)
                       .map(Optional::get)
                       .max(Instant::compareTo);
    }
}
