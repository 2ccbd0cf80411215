/*
 * Wraps up to three vehicle unit download files, one for each data format generation, and answers
 * two questions about them: whether the download identifies a vehicle and whether it carries any
 * data blocks besides the overview. Both checks walk the generations in a fixed order, Generation
 * 1, then Generation 2, then Generation 2 Version 2, and decide from the first one that qualifies,
 * ignoring the rest. getDataFiles exposes whichever files are set, in that same order.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import static java.util.Optional.ofNullable;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Setter
public class VehicleUnitIdentificationDtcoData implements Serializable, DtcoData {

    private VehicleUnitDtcoGeneration1 generation1;
    private VehicleUnitDtcoGeneration2 generation2;
    private VehicleUnitDtcoGeneration2v2 generation2v2;

    /**
     * @return the overview from generation 1 file if available, otherwise empty
     */
    public Optional<VuDataOverview> getGeneration1Overview() {
        return ofNullable(generation1).map(VehicleUnitDtcoGeneration1::getOverview);
    }

    /**
     * @return the overview from generation 2 file if available, otherwise empty
     */
    public Optional<VuDataOverviewGeneration2> getGeneration2Overview() {
        return ofNullable(generation2).map(VehicleUnitDtcoGeneration2::getOverview);
    }

    /**
     * @return the overview from generation 2 v2 file if available, otherwise empty
     */
    public Optional<VuDataOverviewGeneration2v2> getGeneration2v2Overview() {
        return ofNullable(generation2v2).map(VehicleUnitDtcoGeneration2v2::getOverview);
    }

    /**
     * Identification succeeds on a non-blank VIN, or failing that on a non-blank registration.
     * Only the first generation whose file and overview are both non-null is examined; for
     * example, a Generation 1 file with a blank VIN and no registration returns false even if a
     * Generation 2 v2 file carries a VIN.
     */
    public boolean isVuIdentification() {
        if (Objects.nonNull(generation1) && Objects.nonNull(generation1.getOverview())) {
            VuDataOverview dataOverview = generation1.getOverview();

            final String vin = dataOverview.getVehicleIdentificationNumber();
            if (!isNotEmpty(vin)) {
                VehicleRegistrationIdentification vehicleRegistrationIdentification = dataOverview.getVehicleRegistrationIdentification();
                // Each step of the registration chain may be null; a null anywhere yields a null
                // vrn, which isNotEmpty treats as missing.
                VehicleRegistrationNumber vehicleRegistrationNumber = Objects.nonNull(vehicleRegistrationIdentification) ? vehicleRegistrationIdentification.getVehicleRegistrationNumber() : null;
                EncodedString vehicleRegNumber = Objects.nonNull(vehicleRegistrationNumber) ? vehicleRegistrationNumber.getVehicleRegNumber() : null;
                final String vrn = Objects.nonNull(vehicleRegNumber) ? vehicleRegNumber.getValue() : null;

                return isNotEmpty(vrn);
            }

            return true;
        } else if (Objects.nonNull(generation2) && Objects.nonNull(generation2.getOverview())) {
            VuDataOverviewGeneration2 dataOverview = generation2.getOverview();

            List<String> vinRecords = dataOverview.getVehicleIdentificationNumberRecordArray();
            if (!hasNonEmptyRecord(vinRecords)) {
                // Generation 2 falls back to registration number records, whereas Generation 2 v2
                // below uses registration identification records.
                List<VehicleRegistrationNumber> regNumberRecords = dataOverview.getVehicleRegistrationNumberRecordArray();
                return hasNonEmptyRecord(regNumberRecords);
            }

            return true;
        } else if (Objects.nonNull(generation2v2) && Objects.nonNull(generation2v2.getOverview())) {
            VuDataOverviewGeneration2v2 dataOverview = generation2v2.getOverview();

            List<String> vinRecords = dataOverview.getVehicleIdentificationNumberRecordArray();
            if (!hasNonEmptyRecord(vinRecords)) {
                List<VehicleRegistrationIdentification> regIdentificationRecords = dataOverview.getVehicleRegistrationIdentificationRecordArray();
                return hasNonEmptyRecord(regIdentificationRecords);
            }

            return true;
        } else {
            return false;
        }
    }

    private boolean isNotEmpty(String str) {
        // Whitespace-only strings count as empty, so a VIN of "   " falls through to the
        // registration check.
        return str != null && !str.trim().isEmpty();
    }

    private boolean hasNonEmptyRecord(List<?> records) {
        // Only the first record decides, through its toString text; later records are never looked
        // at.
        return records != null && !records.isEmpty() && isNotEmpty(records.get(0).toString());
    }

    /**
     * True when the selected generation has a non-empty activity list or any events and faults,
     * detailed speed or technical data block. Unlike isVuIdentification, a generation is selected
     * as soon as its file is non-null, so an empty Generation 1 file returns false without the
     * later generations being checked.
     */
    public boolean isVuBlocks() {
        if (Objects.nonNull(generation1)) {
            return (Objects.nonNull(generation1.getActivities()) && !generation1.getActivities().isEmpty()) ||
                    generation1.getEventsAndFaults().isPresent() ||
                    generation1.getDetailedSpeed().isPresent() ||
                    generation1.getTechnicalData().isPresent();
        } else if (Objects.nonNull(generation2)) {
            return (Objects.nonNull(generation2.getActivities()) && !generation2.getActivities().isEmpty()) ||
                    generation2.getEventsAndFaults().isPresent() ||
                    generation2.getDetailedSpeed().isPresent() ||
                    generation2.getTechnicalData().isPresent();
        } else if (Objects.nonNull(generation2v2)) {
            return (Objects.nonNull(generation2v2.getActivities()) && !generation2v2.getActivities().isEmpty()) ||
                    generation2v2.getEventsAndFaults().isPresent() ||
                    generation2v2.getDetailedSpeed().isPresent() ||
                    generation2v2.getTechnicalData().isPresent();
        } else {
            return false;
        }
    }

    @Override
    public List<DtcoDataFile> getDataFiles() {
        // Result keeps the order Generation 1, 2, 2 v2 with unset files removed, so it may contain
        // zero to three entries.
        return Stream.of(new DtcoDataFile[]{generation1, generation2, generation2v2})
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }
}
