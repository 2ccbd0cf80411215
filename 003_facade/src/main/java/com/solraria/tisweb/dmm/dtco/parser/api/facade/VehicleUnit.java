/*
 * Download-data view of a vehicle unit exposing its identity (a required VIN, an optional VRN and
 * nation), an optional tyre size, calibration records in two lists of different record types, the
 * blocks present, the generation and the raw data.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.facade;

import com.solraria.tisweb.dmm.dtco.parser.api.blocks.VehicleUnitBlock;
import com.solraria.tisweb.dmm.dtco.parser.api.model.Generation;
import com.solraria.tisweb.dmm.dtco.parser.api.model.NationCode;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleUnitDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuCalibrationRecord;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuCalibrationRecord2v2;

import java.util.List;
import java.util.Optional;

public interface VehicleUnit extends DownloadableData {

    Optional<String> getVrn();

    String getVin();

    Optional<NationCode> getRegistrationCountry();

    Optional<String> getTyreSize();

    List<VuCalibrationRecord> getCalibrationRecords();

    List<VuCalibrationRecord2v2> getCalibrationRecords2v2();

    List<VehicleUnitBlock> getAvailableBlocks();

    VehicleUnitDtcoData getRaw();

    Generation getGeneration();
}
