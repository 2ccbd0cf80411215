/*
 * Adapts parsed generation 2 vehicle unit data to the VehicleUnit interface, deriving
 * registration, VIN, tyre size, dates and block availability on each call without caching
 * anything. Registration and tyre values come from the calibration record with the latest old time
 * value, which getNewestCalibrationRecord picks from the technical data block. The VRN falls back
 * to the overview block when that record gives none or only the placeholder. Dates are reduced
 * with max over the overview and activity records, and getRaw wraps the data so VehicleUnitBlock
 * can test which blocks are present. The single field is set once in the constructor and is final.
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
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleUnitDtcoGeneration2;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuCalibrationRecord;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuCalibrationRecord2v2;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuDataActivitiesGeneration2;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuDataOverviewGeneration2;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuDataTechnicalDataGeneration2;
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
public class VehicleUnitGeneration2 implements VehicleUnit
{
    /**
     * Contained vehicle data.
     */
    VehicleUnitDtcoGeneration2 vehicleData;

    /**
     * Constructor
     * 
     * @param vehicleData
     *            Contained vehicle data.
     */
    public VehicleUnitGeneration2(final VehicleUnitDtcoGeneration2 vehicleData)
    {
        super();

        // Rejecting null here with a NullPointerException lets every other method dereference
        // vehicleData directly, as getVin does and as Optional.of in the date methods requires.
        Objects.requireNonNull(vehicleData);

        this.vehicleData = vehicleData;
    }

    /**
     * Example: a trimmed calibration VRN such as "AB 123" is returned as is, while a calibration
     * record holding only question marks, or no dated calibration record at all, leads to the
     * overview lookup, which may itself be empty.
     */
    @Override
    public Optional<String> getVrn()
    {
        // A VRN of question marks in the calibration record is a placeholder; fall back to the overview block
        var vrnFromCalibrationRecords = getVRNFromCalibrationRecords();
        // The comparison runs on the already trimmed value, so spaces around the question marks do
        // not stop the placeholder from matching.
        if (vrnFromCalibrationRecords.isPresent() && !vrnFromCalibrationRecords.get().equals("?????????????"))
        {
            return vrnFromCalibrationRecords;
        }

        return getVrnFromOverviewBlock();
    }

    /**
     * A null overview block gives an empty result; otherwise the last entry of the registration
     * number array supplies the VRN, and this path does not trim it.
     */
    private Optional<String> getVrnFromOverviewBlock()
    {
        return Optional.ofNullable(vehicleData.getOverview())
                       .map(VuDataOverviewGeneration2::getVehicleRegistrationNumberRecordArray)
                       .map(Iterables::getLast)
                       .map(VehicleRegistrationNumber::getVehicleRegNumber)
                       .map(EncodedString::getValue);
    }

    /**
     * Follows the newest calibration record down to its registration number text; a null at any
     * step of the chain ends in an empty Optional.
     */
    private Optional<String> getVRNFromCalibrationRecords()
    {
        return getNewestCalibrationRecord().map(VuCalibrationRecord::getVehicleRegistrationIdentification)
                                           .map(VehicleRegistrationIdentification::getVehicleRegistrationNumber)
                                           .map(VehicleRegistrationNumber::getVehicleRegNumber)
                                           .map(EncodedString::getValue)
                                           .map(String::trim);
    }

    /**
     * Unlike the other getters this one needs an overview block: it takes the first VIN entry,
     * trims it, and throws IllegalArgumentException when the array is empty.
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
     * The numeric nation of the newest calibration record is looked up with
     * NationCode.getByNationNumeric; a null lookup result becomes an empty Optional through map.
     */
    @Override
    public Optional<NationCode> getRegistrationCountry()
    {
        return getNewestCalibrationRecord().map(VuCalibrationRecord::getVehicleRegistrationIdentification)
                                           .map(VehicleRegistrationIdentification::getVehicleRegistrationNation)
                                           .map(NationCode::getByNationNumeric);
    }

    /**
     * The dummy check sees the raw tyre size; only values that pass it are trimmed.
     */
    @Override
    public Optional<String> getTyreSize()
    {
        return getNewestCalibrationRecord().map(VuCalibrationRecord::getTyreSize)
                                           .filter(DtcoUtils::isNotADummyValue)
                                           .map(String::trim);
    }

    /**
     * A missing technical data block yields an empty list instead of null, which the isEmpty check
     * in getNewestCalibrationRecord depends on.
     */
    @Override
    public List<VuCalibrationRecord> getCalibrationRecords()
    {
        return getTechnicalData().map(VuDataTechnicalDataGeneration2::getVuCalibrationRecords)
                                 .orElse(Collections.emptyList());
    }

    @Override
    public List<VuCalibrationRecord2v2> getCalibrationRecords2v2()
    {
        return null;
    }

    /**
     * Tests every VehicleUnitBlock constant against one freshly wrapped raw view and keeps those
     * not reported missing, in the enum's declaration order.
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
     * Builds a new wrapper on each call, with the generation 2 data as the second constructor
     * argument and null for the other two.
     */
    @Override
    public VehicleUnitDtcoData getRaw()
    {
        return new VehicleUnitDtcoData(null, vehicleData, null);
    }

    @Override
    public Generation getGeneration()
    {
        return Generation.GEN_2;
    }

    /**
     * Only records with an old time value take part, and the latest one wins. Example: records
     * dated t1 and t2 with t1 before t2, plus one undated record, give the t2 record; if no record
     * is dated the result is empty.
     */
    private Optional<VuCalibrationRecord> getNewestCalibrationRecord()
    {
        var records = getCalibrationRecords();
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

    private Optional<VuDataTechnicalDataGeneration2> getTechnicalData()
    {
        return vehicleData.getTechnicalData();
    }

    /**
     * Returns the latest instant among the overview's current date time records; a null overview
     * or null array becomes an empty stream and so an empty result. Example: 08:00 and 09:30 give
     * 09:30.
     */
    @Override
    public Optional<Instant> getDownloadDate()
    {
        return Optional.of(vehicleData)
                       .map(VehicleUnitDtcoGeneration2::getOverview)
                       .map(VuDataOverviewGeneration2::getCurrentDateTimeRecordArray)
                       .map(Collection::stream)
                       .orElseGet(Stream::empty)
                       .max(Instant::compareTo);
    }

    /**
     * Flattens the activity change infos of all activities blocks, drops entries without an
     * activity change time and returns the latest remaining time; a null activities collection
     * gives an empty result.
     */
    @Override
    public Optional<Instant> getLastActivityTime()
    {
        return Optional.of(vehicleData)
                       .map(VehicleUnitDtcoGeneration2::getActivities)
                       .map(Collection::stream)
                       .orElse(Stream.empty())
                       .map(VuDataActivitiesGeneration2::getVuActivityChangeInfos)
                       .flatMap(Collection::stream)
                       .map(ActivityChangeInfo::getActivityChange)
                       .filter(Optional::isPresent)
                       .map(Optional::get)
                       .max(Instant::compareTo);
    }
}
