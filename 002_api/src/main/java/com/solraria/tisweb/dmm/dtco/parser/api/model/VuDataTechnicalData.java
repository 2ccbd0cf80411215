/*
 * Groups parsed vehicle unit identification, paired sensor and calibration data with a
 * signatureVerified flag, and Lombok @Data supplies all accessors.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class VuDataTechnicalData implements Serializable, Signable {

    private VuIdentification vuIdentification;
    private SensorPaired vuSensorPaired;
    private VuCalibrationData vuCalibrationData;
    private boolean signatureVerified;

    /**
     * Returns a constant that differs from the overview class's identifier.
     */
    @Override
    public String getIdentifier() {
        return "7605";
    }
}
