package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.ToString;

/**
 * Aggregation class to include all the VU calibration records.
 */

@Data
@ToString
public class VuCalibrationData implements Serializable {

    // number of VU calibration records
    private int noOfVuCalibrationRecords;

    // A list of vu calibration records
    private List<VuCalibrationRecord> vuCalibrationRecords;

}
